/*
 * Converts an integer toolbar code to its ToolbarType, with NONE as the default.
 */
package kr.co.zenvotro.omp.enums

enum class ToolbarType(val type: Int) {
    NONE(0),
    MAIN(1),
    BACK(2),
    EXCLUDE_BACK(3);

    companion object {
        @JvmStatic
        fun getType(type: Int?): ToolbarType {
            // A null argument equals no constant's type, so it returns NONE, as does an unknown
            // code such as 7; 2 returns BACK.
            for (eType in ToolbarType.values()) {
                if (eType.type == type) {
                    return eType
                }
            }
            return NONE
        }
    }
}

/*
 * Resolves an integer code to a TransactionTargetType; 0, null and any code outside 0 to 2 all
 * yield NONE.
 */
package kr.co.zenvotro.omp.enums

enum class TransactionTargetType(val type: Int) {
    NONE(0),
    SPECIFIC(1),
    UNSPECIFIC(2);

    companion object {
        @JvmStatic
        fun getType(type: Int?): TransactionTargetType {
            for (eType in values()) {
                if (eType.type == type) {
                    return eType
                }
            }
            return NONE
        }
    }
}

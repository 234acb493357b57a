/*
 * Resolves an integer code to a keypad input type; 1 gives QWERTY, while 0, null and every other
 * value give NUMBER.
 */
package kr.co.zenvotro.omp.enums

enum class XKKeypadInputType(val type: Int) {
    NUMBER(0),
    QWERTY(1);

    companion object {
        @JvmStatic
        fun getType(type: Int?): XKKeypadInputType {
            for (eType in values()) {
                if (eType.type == type) {
                    return eType
                }
            }
            return NUMBER
        }
    }
}

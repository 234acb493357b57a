/*
 * Maps a one-letter code string to a TongilType constant, falling back to BITONGIL.
 */
package kr.co.zenvotro.omp.enums

enum class TongilType(val type: String) {
    BITONGIL("P"),
    TONGIL("T"),
    INTEREST("F");

    companion object {
        @JvmStatic
        fun getType(type: String?): TongilType {
            // Null, empty or unmatched codes all give BITONGIL, and matching is case-sensitive, so
            // "T" gives TONGIL but "t" gives BITONGIL.
            if (!type.isNullOrEmpty()) {
                for (eType in TongilType.values()) {
                    if (eType.type == type) {
                        return eType
                    }
                }
            }
            return BITONGIL
        }
    }
}

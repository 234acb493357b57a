/*
 * Declares three constants; NONE comes first, with ordinal 0.
 */
package kr.co.zenvotro.omp.enums

enum class NegoTiableMyTab {
    NONE,
    NEGOTIABLE,
    MY;
}

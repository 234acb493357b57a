/*
 * Maps each cell kind to the view-type integer that the list adapter uses.
 */
package kr.co.zenvotro.omp.v2.alarm

enum class AlarmCellKind(val value: Int) {

    HEADER(1),
    MONTH_TITLE(2),
    CONTENT(3);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

/*
 * Sealed cell types for the alarm list: the header, month titles and alarm rows.
 */
package kr.co.zenvotro.omp.v2.alarm

import kr.co.zenvotro.omp.v2.api.alarm.AlarmV2

sealed class AlarmCell {
    object AlarmHeaderCell: AlarmCell()

    class AlarmMonthTitleCell(val monthTitle: String): AlarmCell()

    class AlarmContentCell(val alarm: AlarmV2): AlarmCell()
}

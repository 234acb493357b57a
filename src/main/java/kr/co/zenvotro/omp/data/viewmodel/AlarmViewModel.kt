/*
 * Passes the user id to AlarmFetchr and returns its unread-count Flowable unchanged.
 */
package kr.co.zenvotro.omp.data.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Alarm
import kr.co.zenvotro.omp.v2.api.alarm.AlarmFetchr

class AlarmViewModel : ViewModel() {

    fun searchNotReadCount(userId: String): Flowable<Alarm> = AlarmFetchr.getAlarmCountNotReadingYet(userId)
}

/*
 * Turns a client number, plus a comma-joined list of alarm numbers for read or delete, into a
 * Request body and hands it to the matching AlarmApi call. The network request starts only when
 * the returned Flowable is subscribed. The API proxy is built from RetrofitBuilder.retrofit on
 * first use and then reused.
 */
package kr.co.zenvotro.omp.v2.api.alarm

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.v2.api.BMUEmptyData
import kr.co.zenvotro.omp.v2.api.BMUResponse
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder

object AlarmFetchr {

    private val alarmApi by lazy { RetrofitBuilder.retrofit.create(AlarmApi::class.java) }

    fun getAlarmCountNotReadingYet(clientNo: String): Flowable<BMUResponse<BMUEmptyData>> {
        return alarmApi.getAlarmCountNotReadingYet(Request().apply {
            // The unread count sends the number in clnt_no, unlike the other calls here, which set
            // clientNo.
            this.clnt_no = clientNo
        })
    }

    fun searchList(clientNo: String): Flowable<BMUResponse<AlarmV2>> {
        return alarmApi.searchList(Request().apply {
            this.clientNo = clientNo
        })
    }

    fun updateRead(clientNo: String, seqno: String): Flowable<Response> {
        // Both clientNo and seqno (comma-joined alarm numbers) are needed to mark the alarms read.
        return alarmApi.updateRead(Request().apply {
            this.clientNo = clientNo
            this.seqno = seqno
        })
    }

    /**
     * Same body as updateRead; only the endpoint differs.
     */
    fun deleteRead(clientNo: String, seqno: String): Flowable<Response> {
        return alarmApi.deleteRead(Request().apply {
            this.clientNo = clientNo
            this.seqno = seqno
        })
    }
}

package kr.co.zenvotro.omp.v2.api.alarm

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.v2.api.BMUEmptyData
import kr.co.zenvotro.omp.v2.api.BMUResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each call posts one Request body. The unread count reads clnt_no, while list and read-marking
 * read clientNo.
 */
interface AlarmApi {

    /**
     * 안읽은 알람 개수 카운트
     * clnt_no 고객번호
     */
    @POST("/api/getUserAncNotReadCnt")
    fun getAlarmCountNotReadingYet(@Body request: Request): Flowable<BMUResponse<BMUEmptyData>>

    /**
     * 알람 조회
     * clientNo 고객번호
     */
    @POST("/api/selectUserAncLst")
    fun searchList(@Body request: Request): Flowable<BMUResponse<AlarmV2>>

    /**
     * 메시지 읽음 처리
     * clientNo 고객번호
     * seqno 글번호 (쉼표로 구분)
     */
    @POST("/api/updateUserAnc")
    fun updateRead(@Body request: Request): Flowable<Response>

    /**
     * 메시지 삭제 처리
     * clientNo 고객번호
     * seqno 글번호 (쉼표로 구분)
     */
    @POST("/api/deleteUserAnc")
    fun deleteRead(@Body request: Request): Flowable<Response>
}

/*
 * Wraps a parsed API reply made of a result code, a message and a nested result list of T. Each
 * accessor first checks the code, throwing a session-expired error or a general response error.
 * Only then does it emit data as a one-item Flowable or complete empty. The check runs when the
 * accessor is called, so the throw happens at call time, not inside the returned stream.
 */
package kr.co.zenvotro.omp.v2.api

import io.reactivex.Flowable
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString
import org.apache.commons.lang3.builder.ToStringBuilder

class BMUResponse<T> {

    var rCode: String? = null
    var rMsg: String? = null
    /**
     * Every accessor below treats a null datas or a null resultList as zero items.
     */
    var datas: ResultMap<T>? = null

    val isSuccessful: Boolean
        get() = isResponseSuccessful(rCode ?: "")

    val isSessionExpired: Boolean
        get() = isSessionExpired(rCode ?: "")

    private val dataCount: Int
        get() = datas?.resultList?.size ?: 0

    /**
     * Session expiry is tested before success, so a session code raises BMUSessionExpiredError
     * even though it is also unsuccessful. The server's rMsg, when present, replaces either
     * default message.
     */
    private fun checkResponseError(defaultMessageWhenError: String) {
        when {
            isSessionExpired -> throw BMUSessionExpiredError(rMsg
                    ?: R.string.bmu_session_expired_error_msg.toResString())
            !isSuccessful -> throw BMUResponseError(rMsg ?: defaultMessageWhenError)
        }
    }

    fun getDataCount(defaultMessageWhenError: String = R.string.api_data_error.toResString()): Flowable<Int> {
        checkResponseError(defaultMessageWhenError)
        return Flowable.just(dataCount)
    }

    fun getFirstResultElement(defaultMessageWhenError: String = R.string.api_data_error.toResString()): Flowable<T> {
        checkResponseError(defaultMessageWhenError)
        val firstObject = datas?.resultList?.firstOrNull()
        return if (firstObject != null) Flowable.just(firstObject) else Flowable.empty()
    }

    fun getResultList(defaultMessageWhenError: String = R.string.api_data_error.toResString()): Flowable<List<T>> {
        checkResponseError(defaultMessageWhenError)
        // The !! holds because a dataCount above zero means datas and resultList are non-null. An
        // empty list completes without emitting, unlike getDataCount, which emits 0.
        return if (dataCount > 0) Flowable.just(datas?.resultList!!) else Flowable.empty()
    }

    override fun toString(): String = ToStringBuilder.reflectionToString(this)

    class ResultMap<T> {
        var result: Int? = null
        var resultCount: Int? = null
        var resultList: List<T>? = null
    }
}

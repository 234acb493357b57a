package kr.co.zenvotro.omp.v2.api.did

import io.reactivex.Flowable
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * DID login and identity (the v1 page's DID flow): a nonce for the wallet, then what the wallet
 * presented for it. Bodies and answers are JSON text, read with org.json.
 */
interface DidApi {
    /** TYPE → DID_NONCE, DID_SVC_PUBLIC, DATE, SEQ, TYPE */
    @POST("/api/getSkdid")
    fun getSkdid(@Body request: String): Flowable<String>

    /** DID_NONCE, TYPE, DATE, SEQ → NAME, XPIR_DATE */
    @POST("/api/getSkDidInfo")
    fun getSkDidInfo(@Body request: String): Flowable<String>
}

object DidFetchr {

    private val didApi by lazy { RetrofitBuilder.retrofit.create(DidApi::class.java) }

    fun getSkdid(type: String): Flowable<JSONObject> =
        didApi.getSkdid(JSONObject().put("TYPE", type).toString()).map { JSONObject(it) }

    fun getSkDidInfo(didNonce: String, type: String, date: String, seq: String): Flowable<JSONObject> =
        didApi.getSkDidInfo(JSONObject().put("DID_NONCE", didNonce).put("TYPE", type).put("DATE", date).put("SEQ", seq).toString())
            .map { JSONObject(it) }
}

/*
 * Singleton that turns plain string arguments into Request bodies for LoginApi and returns its
 * Flowables unchanged; no state is shared beyond the lazily created service.
 */
package kr.co.zenvotro.omp.v2.api.login

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.v2.api.BMUResponse
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder

object LoginFetchr {

  private val loginApi: LoginApi by lazy { RetrofitBuilder.retrofit.create(LoginApi::class.java) }

  /**
   * The password goes into cERTI_DATA as given; privateKey and encCertiData are passed through
   * without processing here.
   */
  fun login(clntNo: String, password: String, privateKey: String, encCertiData: String): Flowable<Response> {
    val request = Request()
    // Fixed method type for this call; unlike userInfoModify, the caller cannot choose it.
    request.cERTI_MTHD_TP = "3"
    request.cLNT_CNF_NO = clntNo
    request.cERTI_DATA = password
    request.privateKey = privateKey
    request.encCertiData = encCertiData
    // Fixed device type sent with every login.
    request.dEVICE_TP = "A"

    return loginApi.login(request)
  }

  /**
   * The certification type comes from the caller, so the same endpoint serves any method the
   * server accepts.
   */
  fun userInfoModify(certiType: String, signData: String, opcode: String): Flowable<Response> {
    val request = Request()
    request.cERTI_MTHD_TP = certiType
    request.signData = signData
    request.opCode = opcode

    return loginApi.userInfoModify(request)
  }

  /**
   * The user ID goes into cLNT_NO, the same single field getUserInfo sends.
   */
  fun doLogout(userId: String): Flowable<Response> {
    val request = Request()
    request.cLNT_NO = userId
    return loginApi.doLogout(request)
  }

  fun getUserInfo(userId: String): Flowable<BMUResponse<LoginUserInfo>> {
    val request = Request()
    request.cLNT_NO = userId
    return loginApi.getUserInfo(request)
  }

  /**
   * Sends opCode, signData and snData as given, with no fixed values added.
   */
  fun resultCertMyPass(opCode: String, signData: String, snData: String): Flowable<Response> {
    val request = Request()
    request.opCode = opCode
    request.signData = signData
    request.snData = snData

    return loginApi.resultCertMyPass(request)
  }
}

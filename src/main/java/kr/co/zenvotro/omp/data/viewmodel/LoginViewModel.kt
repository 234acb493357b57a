/*
 * Hands login, user-info modification and logout straight to LoginFetchr. Each call returns
 * LoginFetchr's Flowable of the flat Response as it is, without subscribing to it.
 */
package kr.co.zenvotro.omp.data.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.v2.api.login.LoginFetchr

class LoginViewModel : ViewModel() {

    fun login(clntNo: String, password: String, privateKey: String, encCertiData: String): Flowable<Response> =
        LoginFetchr.login(clntNo, password, privateKey, encCertiData)

    fun userInfoModify(certiType: String, signData: String, opCode: String): Flowable<Response> =
        LoginFetchr.userInfoModify(certiType, signData, opCode)

    fun logout(userId: String): Flowable<Response> = LoginFetchr.doLogout(userId)
}

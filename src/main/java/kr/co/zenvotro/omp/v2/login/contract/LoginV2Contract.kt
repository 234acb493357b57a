/*
 * Pairs a presenter and a view: the presenter takes a login, whose extra options default to empty
 * strings or false, and a user info change, and the view gets progress, result and navigation
 * callbacks.
 */
package kr.co.zenvotro.omp.v2.login.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView

interface LoginV2Contract {
    interface Presenter : BasePresenter {

        fun login(clntNo: String, password: String = "", isAutoLogin:Boolean = false, privateKey:String = "", encCertiData:String = "", isAfterSessionExpired:Boolean = false)
        fun userInfoModify(certiType: String, signData: String, opcode: String)
    }

    interface View : BaseView<Presenter> {

        fun showProgressBar(isShowing: Boolean)
        fun onLoginSuccess()
        fun showAuthInfoUpdate(msg: String)
        fun startServiceSignUp()
        fun startFindingPassword()
        fun integratedAuthLogin()
    }
}

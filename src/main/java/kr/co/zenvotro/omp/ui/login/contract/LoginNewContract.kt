/*
 * Defines the login screen contract: the presenter receives a ViewModelFactory, then runs login
 * and user info updates, and the view reports progress, errors and alerts and opens the sign-up,
 * password, integrated-auth and auth-update screens.
 */
package kr.co.zenvotro.omp.ui.login.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView
import kr.co.zenvotro.omp.data.ViewModelFactory

interface LoginNewContract {
    interface View : BaseView<Presenter> {
        fun showErrorMsg(code: String? = "", msg: String? = "")
        fun alertDialog(msg: String)
        fun showProgress(isShow: Boolean)
        fun startServiceSign()
        fun startPasswordFind()
        fun integratedAuthLogin()
        fun showAuthInfoUpdate(msg: String)
    }

    interface Presenter : BasePresenter {
        fun initViewModel(viewModelFactory: ViewModelFactory)
        /**
         * Only the client number is required; callers may omit the rest, which default to empty
         * strings and false.
         */
        fun login(clntNo: String, password: String = "", isAutoLogin: Boolean = false, privateKey: String = "", encCertiData: String = "")
        fun userInfoModify(certiType: String, signData: String, opcode: String)
    }
}

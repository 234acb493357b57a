/*
 * Defines the view and presenter pair for an account-inquiry popup: the presenter is given a
 * ViewModelFactory, and the view receives a SecuritiesAccount along with progress, error and alert
 * signals.
 */
package kr.co.zenvotro.omp.ui.popup.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.SecuritiesAccount

interface AccountInquiryContract {
    interface View: BaseView<Presenter> {
        fun setStockAccntList(securitiesAccount: SecuritiesAccount)

        // Progress 화면
        fun showProgress(isShow: Boolean)

        // 에러 메세지 처리
        fun showErrorMsg(code: String? = "", msg: String? = "")

        // Alert Msg
        fun alertDialog(msg: String, func: (() -> Unit)? = null)

    }

    interface Presenter: BasePresenter {
        // ViewModel 설정
        fun initViewModel(viewModelFactory: ViewModelFactory)

        fun propertiesVerifi()
    }
}

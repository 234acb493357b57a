/*
 * Declares the view and presenter pair for an escrow popup: the presenter takes a
 * ViewModelFactory, and the view receives an Escrow through setEscroData along with progress,
 * error and alert hooks.
 */
package kr.co.zenvotro.omp.ui.popup.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Escrow

interface EscrowContract {
    interface View: BaseView<Presenter> {
        fun setEscroData(escrow: Escrow)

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

        fun getEscrow()
    }
}

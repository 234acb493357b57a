/*
 * Pairs a quick menu view, which shows errors and alert messages, with a presenter that adds
 * nothing beyond BasePresenter.
 */
package kr.co.zenvotro.omp.ui.drawerlayout.quick.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView

interface QuickMenuContract {
    interface View : BaseView<Presenter> {
        fun showErrorMsg(code: String = "", msg: String = "")
        fun alertDialog(msg: String)
    }

    interface Presenter : BasePresenter {
    }
}

/*
 * Contract between order entry and its presenter. The presenter answers getCertiNum through
 * setCertiNum, orderSubmitVerifi through setStockAccntList, and submitOrder through
 * submitComplete, with the other View methods carrying progress and messages.
 */
package kr.co.zenvotro.omp.ui.order.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.data.model.SecuritiesAccount

interface OrderRegistContract {

    interface View : BaseView<Presenter> {
        fun showProgress(isShow: Boolean)
        // 비공개 주문 인증번호
        fun setCertiNum(response: Response)
        fun showErrorMsg(code: String? = "", msg: String? = "")
        // 공개 주문으로 전환
        fun publicOrderClick()
        fun alertDialog(msg: String)
        fun submitComplete(msg: String)
        fun setStockAccntList(securitiesAccount: SecuritiesAccount)
    }

    interface Presenter : BasePresenter {
        fun initViewModel(viewModelFactory: ViewModelFactory)
        fun getCertiNum()
        /**
         * The activity passes certiNum as password. certiType, signData and opCode come from its
         * MyPass signature callback.
         */
        fun submitOrder(count: String, price: String, message: String, isPublic: Boolean, password: String, certiType: String, signData: String, opCode: String)
        fun orderSubmitVerifi(isTongil: String)
    }
}

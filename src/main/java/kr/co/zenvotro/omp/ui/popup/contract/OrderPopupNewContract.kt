/*
 * Contract between the order popup and its presenter. getOrderData answers through setOrderData,
 * and the answers to propertiesVerifi come back through setStockAccntList, moveServiceSign or
 * showProperties. requestNego takes what the account picker returned.
 */
package kr.co.zenvotro.omp.ui.popup.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.OrderDetail
import kr.co.zenvotro.omp.data.model.SecuritiesAccount

interface OrderPopupNewContract {

    interface View : BaseView<Presenter> {
        fun showProgress(isShow: Boolean)
        fun setOrderData(orderData: OrderDetail.OrderData?)
        fun showErrorMsg(code: String? = "", msg: String? = "")
        /**
         * func runs after the dialog is closed; with the default null, closing only dismisses the
         * dialog.
         */
        fun alertDialog(msg: String, func: (() -> Unit)? = null)
        // 회원정보 수정 필요 (9101)
        fun moveServiceSign(msg: String)
        fun setStockAccntList(securitiesAccount: SecuritiesAccount, orderData: OrderDetail.OrderData)
        // 투자성향 검증 실패
        fun showProperties(code: String?, msg: String?)
    }

    interface Presenter : BasePresenter {
        fun initViewModel(viewModelFactory: ViewModelFactory)
        fun getOrderData(data: Order.OrderItem)
        /**
         * envData is the picker's "accountPassword" extra. Either argument may be null when the
         * extra is missing.
         */
        fun requestNego(accountData: SecuritiesAccount.AccountData?, envData: String?)
        fun propertiesVerifi(item: OrderDetail.OrderData)
    }
}

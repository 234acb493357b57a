/*
 * Pairs the order search screen's view callbacks with its presenter: the presenter needs a view
 * model factory before it can search, and it reports back through progress, list, error and alert
 * calls.
 */
package kr.co.zenvotro.omp.ui.order.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.enums.TongilType

interface OrderSearchNewContract {

    interface View : BaseView<Presenter> {
        fun showProgress(isShow: Boolean)
        fun showErrorMsg(code: String? = "", msg: String? = "")
        fun setSearchListData(list: List<Stock.ResultMap>? = null)
        fun refresh()
        fun alertDialog(msg: String)
    }


    interface Presenter : BasePresenter {
        fun initViewModel(viewModelFactory: ViewModelFactory)
        fun orderSearch(type: TongilType, idx: String?, word: String)    // search
    }
}

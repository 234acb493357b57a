/*
 * Contract between the v1 home screen and its presenter. The presenter reports the unread count
 * and errors through View, and the screen must call initViewModel before searchAlarm or logOut.
 */
package kr.co.zenvotro.omp.ui.main.contract

import kr.co.zenvotro.omp.base.BasePresenter
import kr.co.zenvotro.omp.base.BaseView
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Alarm

interface WebMainContract {
    interface View : BaseView<Presenter> {
        fun setAlarmCount(alarm: Alarm)
        fun refresh()
        fun showProgress(isShow: Boolean)
        fun alertDialog(msg: String)
        fun showErrorMsg(code: String?, msg: String?)
    }

    interface Presenter : BasePresenter {
        fun initViewModel(viewModelFactory: ViewModelFactory)
        fun searchAlarm()
        fun logOut()
    }
}

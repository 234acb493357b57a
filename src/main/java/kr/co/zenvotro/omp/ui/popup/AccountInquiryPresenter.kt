/*
 * Runs the account inquiry popup's server check and passes the result back to its view.
 * initViewModel must run before propertiesVerifi, because the view models are lateinit and are
 * only set there. propertiesVerifi sends the logged-in user's id and the order number on an IO
 * thread, then hands the response to the view on the main thread. detachView drops any request
 * still in flight.
 */
package kr.co.zenvotro.omp.ui.popup

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.data.viewmodel.ChatViewModel
import kr.co.zenvotro.omp.data.viewmodel.OrderViewModel
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.ui.popup.contract.AccountInquiryContract
import kr.co.zenvotro.omp.util.LogUtil

/**
 * The activity and context getters cast view, so they fail unless view is an AppCompatActivity.
 */
class AccountInquiryPresenter internal constructor(private val view: AccountInquiryContract.View?) : AccountInquiryContract.Presenter {
    internal val tag = this.javaClass.simpleName
    private lateinit var chatViewModel: ChatViewModel
    private lateinit var orderViewModel: OrderViewModel
    private val disposable = CompositeDisposable()

    var strE2EData = ""
    var accountList: MutableList<SecuritiesAccount.AccountData> = ArrayList()
    var currentAccountData: SecuritiesAccount.AccountData? = null
    var orderNo:String? = null
    var selectSpinnerPosition = 0

    private val activity: AppCompatActivity
        get() = view as AppCompatActivity

    private val context: Context
        get() = view as Context

    override fun initViewModel(viewModelFactory: ViewModelFactory) {
        // Both view models are scoped to the host activity, so they last as long as it does, not
        // just as long as this presenter.
        orderViewModel = ViewModelProviders.of(activity, viewModelFactory).get(OrderViewModel::class.java)
        chatViewModel = ViewModelProviders.of(activity, viewModelFactory).get(ChatViewModel::class.java)
    }

    override fun detachView() {
        // clear disposes pending requests but keeps the composite usable, so later calls can still
        // add to it.
        disposable.clear()
    }

    override fun propertiesVerifi() {
        view?.showProgress(true)
        // A null orderNo is sent as an empty string.
        disposable.add(chatViewModel.propertiesVerifi(BaseApplication.getInstance().localLoginData.userId,orderNo?:"")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    LogUtil.d(tag, "response : $response")
                    // Progress is hidden before branching, so both outcomes end it.
                    view?.showProgress(false)
                    // Only the SUCCESS code passes the whole response on; any other code shows
                    // rCode and rMsg instead.
                    if (response.rCode == NetworkType.SUCCESS.type) {
                        view?.setStockAccntList(response)
                    } else {
                        view?.showErrorMsg(response.rCode, response.rMsg)
                    }
                },
                { error ->
                    view?.showProgress(false)
                    error.printStackTrace()
                    view?.alertDialog(R.string.network_error.toResString())
                }
            ))

    }
}

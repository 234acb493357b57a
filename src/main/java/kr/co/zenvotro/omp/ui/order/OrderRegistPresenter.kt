/*
 * Drives the order registration screen: it fetches a certificate number, loads the user's
 * securities accounts and submits a buy or sell order. Each request is an RxJava call on
 * OrderViewModel that runs on the IO scheduler and reports back on the main thread. The view is
 * cast to an activity and a context, so it must be an AppCompatActivity, and initViewModel must
 * run before any request. submitOrder reads stock, dealType and strE2EData, which the screen sets
 * beforehand, and detachView clears every pending subscription.
 */
package kr.co.zenvotro.omp.ui.order

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.sendbird.syncmanager.utils.DateUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.data.viewmodel.ChatViewModel
import kr.co.zenvotro.omp.data.viewmodel.OrderViewModel
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.ui.order.contract.OrderRegistContract
import kr.co.zenvotro.omp.util.LogUtil
import kr.co.zenvotro.omp.view.ViewUtils
import org.apache.commons.lang3.StringUtils

class OrderRegistPresenter (private val view: OrderRegistContract.View?) : OrderRegistContract.Presenter {

    internal val tag = this.javaClass.simpleName
    /**
     * Holds each in-flight request so detachView can drop them all; clear() leaves the container
     * usable for later requests.
     */
    private val disposable = CompositeDisposable()
    private var chatViewModel: ChatViewModel? = null
    /**
     * Calling any request method before initViewModel throws UninitializedPropertyAccessException
     * here.
     */
    private lateinit var orderViewModel : OrderViewModel

    var stock: Stock.ResultMap? = null
    /**
     * ALL means no side has been chosen yet, and submitOrder returns silently while it holds.
     */
    var dealType = DealType.ALL
    var strE2EData = ""
    var accountList : List<SecuritiesAccount.AccountData> = arrayListOf()
    var selectSpinnerPosition = 0

    /**
     * The cast throws if the view is null or is not an activity.
     */
    private val activity: AppCompatActivity
        get() = view as AppCompatActivity

    private val context: Context
        get() = view as Context

    override fun initViewModel( viewModelFactory: ViewModelFactory) {
        chatViewModel = ViewModelProviders.of(activity, viewModelFactory)
            .get(ChatViewModel::class.java)
        orderViewModel = ViewModelProviders.of(activity, viewModelFactory)
            .get(OrderViewModel::class.java)
    }

    override fun detachView() {
        disposable.clear()
    }

    /**
     * Requests use the logged-in user id and server token from the application's local login data.
     */
    override fun getCertiNum() {
        view?.showProgress(true)
        disposable.add(orderViewModel.getCertiNum(BaseApplication.getInstance().localLoginData.userId, BaseApplication.getInstance().localLoginData.serverToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                LogUtil.d(tag, "response : $response")
                // "0000" means success; on any other code, and on a network error, the screen
                // shows the error and publicOrderClick is called.
                if ("0000" == response.rCode) {
                    view?.setCertiNum(response)
                } else {
                    view?.showErrorMsg(response.rCode, response.rMsg)
                    view?.publicOrderClick()
                }
                view?.showProgress(false)
            }) { error ->
                view?.showProgress(false)
                error.printStackTrace()
                view?.alertDialog(toResString(R.string.network_error))
                view?.publicOrderClick()
            })
    }

    override fun submitOrder(count: String, price: String, message: String, isPublic: Boolean, password: String, certiType: String, signData: String, opCode: String) {
        if(dealType == DealType.ALL) return

        // A null stock makes the whole submission a no-op.
        stock?.let { stock ->
            if (!(stock.TRSF_ABLE_QTY.isNullOrEmpty())) {
                // Commas are stripped before parsing, so "1,500" becomes 1500; a non-numeric count
                // throws NumberFormatException.
                val numberCount = StringUtils.remove(count, ",").toInt()
                val available = stock.TRSF_ABLE_QTY ?: "0"
                // Only sells are capped by the transferable quantity: count "1,500" against
                // TRSF_ABLE_QTY "1000" shows the exceed alert and sends nothing.
                if (numberCount > available.toInt() && dealType == DealType.SELL) {
                    view?.alertDialog(toResString(R.string.orderregist_notify_exceed_number))
                    return

                }
            }
            val localLoginData = BaseApplication.getInstance().localLoginData
            // An empty user name stops the order before any request is made, and the dialog uses
            // the context rather than the view.
            if ((localLoginData.userName.isEmpty())) {
                val msg = toResString(R.string.orderregist_load_localLoginData_failed)
                ViewUtils.alertDialog(context, msg) {}
                return
            }

            view?.showProgress(true)
            // Price and count are sent without commas, isPublic as "Y" or "N", and the current
            // time is formatted by DateUtils.format3Date. A missing stock code or IS_TONGIL value
            // is sent as an empty string, and several positional fields are filled with empty
            // strings.
            disposable.add(orderViewModel.submitOrder(StringUtils.remove(price,","), dealType.type, message,
                localLoginData.userName, localLoginData.userId, StringUtils.remove(count,","), stock.STK_CODE ?: "",
                DateUtils.format3Date(System.currentTimeMillis()), if (isPublic) "Y" else "N",
                password, stock.IS_TONGIL ?: "", "", "", "", strE2EData, "", "", "", "", certiType, signData, opCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    LogUtil.d(tag, "response : $response")
                    if ("0000" == response.rCode) {
                        // A null rMsg is passed to the view as an empty string.
                        view?.submitComplete(response.rMsg ?: "")
                    } else {
                        view?.showErrorMsg(response.rCode, response.rMsg)
                    }

                    view?.showProgress(false)
                }) { error ->
                    view?.showProgress(false)
                    // Both the success and failure paths hide the progress indicator.
                    error.printStackTrace()
                    view?.alertDialog(toResString(R.string.network_error))
                })
        }
    }
    override fun orderSubmitVerifi(isTongil: String) {
        view?.showProgress(true)
        disposable.add(orderViewModel.orderSubmitVerifi(BaseApplication.getInstance().localLoginData.userId, BaseApplication.getInstance().localLoginData.serverToken, isTongil)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                LogUtil.d(tag, "response : $response")
                // Success is checked against NetworkType.SUCCESS.type rather than a literal code,
                // and the whole response goes to the view's account list on success.
                if (response.rCode == NetworkType.SUCCESS.type) {
                    view?.setStockAccntList(response)
                } else {
                    view?.showErrorMsg(response.rCode, response.rMsg)
                }
                view?.showProgress(false)
            }) { error ->
                view?.showProgress(false)
                error.printStackTrace()
                view?.alertDialog(toResString(R.string.network_error))
            })
    }
}

/*
 * Handles an order popup's three server calls: loading an order's details, sending a nego request,
 * and running propertiesVerifi before the account list is shown. Each call turns on the view's
 * progress indicator, runs its request on the io scheduler, and handles the result on the main
 * thread. It then sends the success payload, an error code and message, or a network-error alert
 * back to the view. initViewModel must run before any request, and requestNego reads the
 * orderDetail that a successful getOrderData stored.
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
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.OrderDetail
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.data.viewmodel.ChatViewModel
import kr.co.zenvotro.omp.data.viewmodel.OrderViewModel
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.exception.ChatException
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.ui.popup.contract.OrderPopupNewContract
import kr.co.zenvotro.omp.util.LogUtil

class OrderPopupNewPresenter(private val view: OrderPopupNewContract.View?) : OrderPopupNewContract.Presenter {

    internal val tag: String = javaClass.simpleName

    /**
     * Holds every request subscription so that detachView can cancel them together.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    private lateinit var chatViewModel: ChatViewModel
    private lateinit var orderViewModel: OrderViewModel

    var orderDetail: OrderDetail.OrderData? = null

    /**
     * The cast throws if the view is null or is not an AppCompatActivity.
     */
    internal fun getActivity() = view as AppCompatActivity
    private fun getContext() = view as Context

    /**
     * Both view models are lateinit, so calling any request method before this throws. Scoping
     * them to the activity means repeated calls return the same instances while the activity
     * lives.
     */
    override fun initViewModel(viewModelFactory: ViewModelFactory) {
        chatViewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(ChatViewModel::class.java)
        orderViewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(OrderViewModel::class.java)
    }

    override fun detachView() {
        // clear() disposes pending requests so that no callback reaches the view afterwards, and
        // it leaves the container usable for later requests.
        disposable.clear()
    }

    /**
     * A null order number, client number or IS_TONGIL is sent as an empty string, while STK_CODE
     * is passed as it is.
     */
    override fun getOrderData(data: Order.OrderItem) {
        view?.showProgress(true)
        disposable.add(orderViewModel
                .orderDetail(data.ORDER_NO ?: "", data.PBLS_CLNT_NO ?: "", data.STK_CODE, data.IS_TONGIL ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    LogUtil.d(tag, "response : $response")
                    // Only this exact code counts as success here.
                    if ("0000" == response.RCode) {
                        // This value is kept for requestNego, and a null datas stores null.
                        orderDetail = response.datas?.result
                        view?.setOrderData(orderDetail)
                    } else {
                        view?.showErrorMsg(response.RCode, response.RMsg)
                    }
                    // The progress indicator is hidden after either branch of the response.
                    view?.showProgress(false)
                }, {
                    view?.showProgress(false)
                    it.printStackTrace()
                    view?.alertDialog(toResString(R.string.network_error))
                }))
    }

    override fun requestNego(accountData: SecuritiesAccount.AccountData?, envData: String?) {
        view?.showProgress(true)
        // If getOrderData has not stored a detail yet, the order number and IS_TONGIL go out as
        // empty strings.
        disposable.add(chatViewModel.requestNego(BaseApplication.getInstance().localLoginData.userId, // 회원ID
                orderDetail?.ORDER_NO ?: "", // 주문번호
                "",
                orderDetail?.IS_TONGIL ?: "", // 구분
                accountData?.SECURITIES_COMPANY ?: "", // 증권회사
                envData ?: "", // 환경구분
                accountData?.ACCOUNT ?: "") // 계좌번호
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    LogUtil.d(tag, "response : $response")
                    // On success, the alert is given a callback that finishes the hosting
                    // activity.
                    if (response.RCode == NetworkType.SUCCESS.type) {
                        view?.alertDialog(response.RMsg ?: "") {
                            getActivity().finish()
                        }
                    } else {
                        // 회원정보 수정이 필요한 경우 서비스 가입 화면으로 이동
                        if (ChatException(response.RMsg ?: "", response.RCode ?: "").code == ChatException.ChatErrType.ERR_USERINFO_MODIFY.type) {
                            view?.moveServiceSign(response.RMsg ?: "")
                        } else {
                            view?.showErrorMsg(response.RCode, response.RMsg)
                        }

                    }
                    view?.showProgress(false)
                }, {
                    view?.showProgress(false)
                    it.printStackTrace()
                    view?.alertDialog(toResString(R.string.network_error))
                }))
    }

    /**
     * 투자성향 검증 -> 계좌리스트 조회
     */
    override fun propertiesVerifi(item: OrderDetail.OrderData) {
        view?.showProgress(true)
        disposable.add(chatViewModel.propertiesVerifi(BaseApplication.getInstance().localLoginData.userId, item.ORDER_NO  ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    LogUtil.d(tag, "response : $response")
                    // Here progress is hidden before branching, whereas the other handlers hide it
                    // after.
                    view?.showProgress(false)
                    // This response uses the lowercase rCode and rMsg fields.
                    if (response.rCode == NetworkType.SUCCESS.type) {
                        // The whole response and the verified item are handed on so that the view
                        // can build the account list.
                        view?.setStockAccntList(response, item)
                    } else {
                        view?.showProperties(response.rCode, response.rMsg)
                    }

                }, {
                    // Transport or parsing failures reach this handler instead of the response
                    // branch.
                    view?.showProgress(false)
                    it.printStackTrace()
                    view?.alertDialog(toResString(R.string.network_error))
                }))
    }

}

/*
 * Drives the order search screen. A query goes to the order view model's stock search off the main
 * thread, and the answer comes back on the main thread to the view as a result list, an error code
 * and message, or a network alert. Progress is shown before each request and hidden in both
 * outcomes.
 */
package kr.co.zenvotro.omp.ui.order

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.viewmodel.OrderViewModel
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.enums.TongilType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.ui.order.contract.OrderSearchNewContract
import kr.co.zenvotro.omp.util.LogUtil

class OrderSearchNewPresenter(private val view: OrderSearchNewContract.View?) : OrderSearchNewContract.Presenter {
    internal val tag = this.javaClass.simpleName
    /**
     * Cast again on every access, so the view passed in must be an AppCompatActivity or the cast
     * throws.
     */
    private val activity get() = view as AppCompatActivity
    private val context get() = view as Context
    /**
     * Set only by initViewModel, which must run before orderSearch or this access throws.
     */
    private lateinit var orderViewModel: OrderViewModel

    override fun initViewModel(viewModelFactory: ViewModelFactory) {
        orderViewModel = ViewModelProviders.of(activity, viewModelFactory).get(OrderViewModel::class.java)
    }

    override fun detachView() {
        // clear disposes running searches so their callbacks no longer reach the view, but the
        // container stays usable for later searches.
        disposable.clear()
    }

    private val disposable = CompositeDisposable()
    override fun orderSearch(type: TongilType, idx: String?, word: String) {
        view?.showProgress(true)

        // The request runs on the io scheduler and is observed on the main thread because its
        // results update the view.
        disposable.add(orderViewModel.searchStock(BaseApplication.instance.localLoginData.userId, type.type, idx, word)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            LogUtil.d(tag, "response : $response")

                            view?.showProgress(false)

                            // Any other code, including null, goes to the view's error display
                            // together with the server message.
                            if (response.rCode == NetworkType.SUCCESS.type) {
                                view?.setSearchListData(response.datas?.resultList)
                            } else {
                                view?.showErrorMsg(response.rCode, response.rMsg)
                            }
                        },
                        { e ->
                            view?.showProgress(false)
                            e.printStackTrace()
                            view?.alertDialog(R.string.network_error_contents.toResString())
                        }
                ))
    }
}

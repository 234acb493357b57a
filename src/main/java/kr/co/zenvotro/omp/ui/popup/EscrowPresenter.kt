/*
 * Loads escrow details for the logged-in user and hands them to a popup view. initViewModel must
 * run before getEscrow, and orderNo, channelUrl and isTongil should be set first because they are
 * read when the request is built. The request runs on the IO scheduler and its result is delivered
 * on the main thread. detachView cancels any request still in flight.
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
import kr.co.zenvotro.omp.data.model.Escrow
import kr.co.zenvotro.omp.data.viewmodel.ChatViewModel
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.ui.popup.contract.EscrowContract
import kr.co.zenvotro.omp.util.LogUtil

class EscrowPresenter(private val view: EscrowContract.View?) : EscrowContract.Presenter {

    internal val tag = javaClass.simpleName

    /**
     * Reading this before initViewModel runs throws UninitializedPropertyAccessException.
     */
    private lateinit var chatViewModel : ChatViewModel

    private val disposable = CompositeDisposable()

    /**
     * These start as empty strings and are sent unchanged if never assigned.
     */
    var orderNo : String = ""
    var channelUrl : String = ""
    var isTongil : String = ""

    /**
     * The cast throws if the view is null or is not an AppCompatActivity.
     */
    private val activity: AppCompatActivity
        get() = view as AppCompatActivity

    private val context: Context
        get() {
            return view as Context
        }

    override fun initViewModel(viewModelFactory: ViewModelFactory) {
        chatViewModel = ViewModelProviders.of(activity, viewModelFactory).get(ChatViewModel::class.java)
    }

    override fun detachView() {
        // clear() disposes pending requests so no callback reaches a detached view, and the
        // container can still take new requests.
        disposable.clear()
    }

    override fun getEscrow() {
        view?.showProgress(true)

        disposable.add(
            chatViewModel.getEscrow(BaseApplication.instance.localLoginData.userId, orderNo, channelUrl, isTongil)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ escrow: Escrow ->
                    LogUtil.d(tag, "response : $escrow")
                    // Any other rCode goes to the view's error handler together with its message.
                    if (escrow.rCode == NetworkType.SUCCESS.type){
                        view?.setEscroData(escrow)
                    } else {
                        view?.showErrorMsg(escrow.rCode, escrow.rMsg)
                    }
                    // The progress indicator is hidden on the error path too, so it never stays
                    // visible.
                    view?.showProgress(false)
                }, { e: Throwable ->
                    view?.showProgress(false)
                    e.printStackTrace()
                    view?.alertDialog(R.string.network_error.toResString())
                })
        )
    }
}

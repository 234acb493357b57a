/*
 * Holds a quick menu view together with optional chat and order view models and one disposable
 * container, which detachView empties so pending subscriptions stop once the view goes away.
 */
package kr.co.zenvotro.omp.ui.drawerlayout.quick

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.disposables.CompositeDisposable

import kr.co.zenvotro.omp.data.viewmodel.ChatViewModel
import kr.co.zenvotro.omp.data.viewmodel.OrderViewModel
import kr.co.zenvotro.omp.ui.drawerlayout.quick.contract.QuickMenuContract

class QuickMenuPresenter (private val view: QuickMenuContract.View) : QuickMenuContract.Presenter {
    internal val tag = this@QuickMenuPresenter.javaClass.simpleName
    private var chatViewModel: ChatViewModel? = null
    private var orderViewModel: OrderViewModel? = null

    private val disposable = CompositeDisposable()
    /**
     * Computed on every read by casting the view, so the view passed in must be an
     * AppCompatActivity or the read throws ClassCastException.
     */
    private val activity: AppCompatActivity get() = view as AppCompatActivity
    private val context: Context get() = view as Context

    override fun detachView() {
        // clear() disposes every subscription added so far but leaves the container usable for new
        // ones.
        disposable.clear()
    }
}

/*
 * Fragment form of the trade screen header, with a back button that asks MainV2Activity to close
 * the trade screen and a method that loads the stock's exchange label and name. The owner must set
 * mainV2Activity and stkCode before the view is used. The owner must also call
 * requestBasicStockInfo, since the fragment never starts the request on its own. Results arrive on
 * the main thread, and onStop disposes any pending request.
 */
package kr.co.zenvotro.omp.v2.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.v2.api.processCommonResponseError
import kr.co.zenvotro.omp.v2.api.corpinfo.CorpInfoFetchr

class TradeScreenFragment : Fragment() {

    /**
     * Set by the owner and read when the back button is clicked, so it must be assigned before
     * then.
     */
    lateinit var mainV2Activity: MainV2Activity
    lateinit var stkCode: String

    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_v2_trade_screen_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.layout_back).setOnClickListener {
            mainV2Activity.closeTradeScreen()
        }
    }

    override fun onStop() {
        super.onStop()
        disposable.clear()
    }

    /**
     * Call only while the view exists: the success callback reads views through requireView, which
     * throws otherwise. It uses the same label priority as TradeScreenActivity and leaves the
     * stock code view unset.
     */
    fun requestBasicStockInfo() {
        disposable.add(
            CorpInfoFetchr.getCorpInfo(stkCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { it.getFirstResultElement() }
                .subscribe({
                    val exchangeName = when {
                        (it.IS_TONGIL == "Y") -> "증"
                        (it.BQ_YN == "B") -> "B"
                        else -> "Q"
                    }

                    requireView().findViewById<TextView>(R.id.tv_is_otc).text = exchangeName
                    requireView().findViewById<TextView>(R.id.tv_stock_name).text = it.STK_NM
                }, {
                    processCommonResponseError(requireActivity(), it)
                })
        )
    }
}

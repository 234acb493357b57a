/*
 * Shows a library popup number pad, mirrors its input as asterisks in an optional TextView, and
 * forwards events to an OnCompleteListener. The callback built in init reads tvInput and
 * onCompleteListener each time an event arrives, so setDisplayTextView and addCompleteListener
 * should be called before showKeypad. On finish, the string from KMVGetE2EStr is passed to
 * complete along with KEYPAD_COUNT.
 */
package kr.co.zenvotro.omp.custom

import android.content.Context
import android.view.View
import android.widget.TextView

import kr.co.ixdador.kmvkeypad.Init.KMVkeyPopupView
import kr.co.ixdador.kmvkeypad.Main.KMVkeyNumPadMakeImage
import kr.co.zenvotro.omp.ui.order.OrderRegistActivity
import kr.co.zenvotro.omp.util.LogUtil

class CustomKbKeyPad(val context: Context, val parent: View) : KMVkeyPopupView(context, parent) {
    private lateinit var callback: KMVkeyNumPadMakeImage.CallBack
    private var tvInput: TextView? = null
    private var onCompleteListener: OnCompleteListener? = null

    interface OnCompleteListener {
        fun complete(endData: String, count: Int)
        fun inputCount(count: Int)
    }

    init {
        KMVCleanUp()
        KMVNumRearray()

        // Codes up to OrderRegistActivity.KEYPAD_COUNT are digit counts. Any other code above that
        // limit, apart from 1004, is ignored.
        callback = KMVkeyNumPadMakeImage.CallBack {
            // 1004: input finished, otherwise the number of digits entered so far
            if (it == 1004) {
                // A null or empty result leaves the pad open and notifies nobody.
                if (!KMVGetE2EStr().isNullOrEmpty()) {
                    LogUtil.e("JHTEST", "keyPad :  complete")

                    tvInput?.let {
                        it.text = "*" + it.text
                    }
                    onCompleteListener?.complete(KMVGetE2EStr(), KEYPAD_COUNT)
                    endKMVNumpad()
                }
            } else if (it <= OrderRegistActivity.KEYPAD_COUNT) {
                // Builds one asterisk per digit, so 3 gives "***". A count of 0 or less gives ""
                // and clears the view.
                var pin = ""
                if (it > 0) {
                    for (i in 1..it) {
                        pin += "*"
                    }
                }

                tvInput?.let {
                    it.text = pin
                }

                onCompleteListener?.inputCount(it)
            }
        }

    }

    fun setDisplayTextView(tv: TextView) {
        this.tvInput = tv
    }


    fun addCompleteListener(onComplete: OnCompleteListener) {
        this.onCompleteListener = onComplete
    }

    fun showKeypad() {
        try {
            KMVCreatePopNumPad(KEYPAD_COUNT, callback, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        val KEYPAD_COUNT = 4
    }
}

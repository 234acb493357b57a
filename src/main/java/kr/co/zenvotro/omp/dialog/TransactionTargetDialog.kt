/*
 * A fade-styled dialog lets the user pick one of two transaction targets and reports the choice
 * through a single callback. The two row layouts act as a radio pair: tapping a row marks it
 * selected, clears the other row and stores its type in currentTarget. Confirm passes
 * currentTarget to the listener, while the close icon passes NONE, and both dismiss first. The
 * Builder keeps the listener on the dialog it creates and shows that same instance, and the
 * listener is read only when a button is tapped.
 */
package kr.co.zenvotro.omp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.enums.TransactionTargetType

class TransactionTargetDialog(context: Context) : Dialog(context, R.style.DialogFadeAnim) {

    private var currentTarget = TransactionTargetType.SPECIFIC

    private var positiveListener: ((TransactionTargetType) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_transaction_target)

        initListener()
        // Simulates a tap so the dialog opens with the unspecific row selected, replacing the
        // SPECIFIC default; it must run after initListener, or the row has no handler yet.
        findViewById<LinearLayout>(R.id.layoutUnSpecificTransaction).callOnClick()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
            positiveListener?.invoke(TransactionTargetType.NONE)
        }

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            positiveListener?.invoke(currentTarget)
        }

        findViewById<LinearLayout>(R.id.layoutSpecificTransaction).setOnClickListener {
            findViewById<LinearLayout>(R.id.layoutSpecificTransaction).isSelected = true
            findViewById<LinearLayout>(R.id.layoutUnSpecificTransaction).isSelected = false

            currentTarget = TransactionTargetType.SPECIFIC
        }

        findViewById<LinearLayout>(R.id.layoutUnSpecificTransaction).setOnClickListener {
            findViewById<LinearLayout>(R.id.layoutSpecificTransaction).isSelected = false
            findViewById<LinearLayout>(R.id.layoutUnSpecificTransaction).isSelected = true

            currentTarget = TransactionTargetType.UNSPECIFIC
        }
    }

    class Builder(context: Context) {
        val dialog: TransactionTargetDialog = TransactionTargetDialog(context)

        fun setPositiveListener(l: ((TransactionTargetType) -> Unit)): Builder {
            dialog.positiveListener = l
            return this
        }

        fun show(): TransactionTargetDialog {
            dialog.show()
            return dialog
        }
    }
}

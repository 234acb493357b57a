/*
 * Shows an order's negotiation state as a styled label with an icon and optional click handling.
 * Each setNegoStatus overload turns one kind of input (list order item, order detail, raw status
 * code or negotiation item) into a CustomNegoStatusType and stores it in customNegoStatusType. It
 * then calls setTitle for the text and setResource for the look, and setResource hands the chosen
 * box drawable, icon, text style and margin to setTextViewStyle, which also decides whether clicks
 * reach onNegoStatusListener. isClickableBtn is read during that render, so it has to be set
 * before setNegoStatus to affect the result.
 */
package kr.co.zenvotro.omp.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.OrderDetail
import kr.co.zenvotro.omp.data.model.OrderNego
import kr.co.zenvotro.omp.enums.CustomNegoStatusType
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.enums.NegoStatusType
import kr.co.zenvotro.omp.extension.dpToPx
import kr.co.zenvotro.omp.extension.toDrawable
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.setAppearance

class CustomNegoStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the last state rendered. Overloads that match no branch leave it unchanged and render
     * it again, so an unknown code shows whatever was shown before, or NONE on a fresh view.
     */
    var customNegoStatusType = CustomNegoStatusType.NONE

    /**
     * Read only inside setResource, where it becomes setTextViewStyle's isCenter. Changing it has
     * no visible effect until the next setNegoStatus call.
     */
    var isClickableBtn: Boolean = true

    init {
        initialize()
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this LinearLayout.
     * Every findViewById below depends on tvStatus, layoutNegoStatus and ivNegoIcon existing in
     * view_custom_status.
     */
    private fun initialize() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_custom_status, this, true)
    }

    fun isClickableBtn (isClickableBtn: Boolean) {
        this.isClickableBtn = isClickableBtn
    }

    /**
     * Looked up when a click happens, not when the click listener is installed, so it may be set
     * before or after setNegoStatus.
     */
    var onNegoStatusListener: OnNegoStatusListener? = null

    fun addOnNegoStatusListener(onNegoStatusListener: OnNegoStatusListener) {
        this.onNegoStatusListener = onNegoStatusListener
    }

    private fun setTitle(status: CustomNegoStatusType) {
        val titleTV = findViewById<TextView>(R.id.tvStatus)
        // The when is used as a value with no else, so the compiler requires a branch for every
        // CustomNegoStatusType. NONE shows empty text.
        val title = when (status) {
            CustomNegoStatusType.NONE -> ""
            CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION,
            CustomNegoStatusType.WAITING_TOSELL_NEGOTIATION -> {
                R.string.status_nego_wait.toResString()
            }
            CustomNegoStatusType.NEGOTIATING,
            CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING -> {
                R.string.status_nego.toResString()
            }
            CustomNegoStatusType.CANCEL_REQUEST -> {
                R.string.status_request_cancel.toResString()
            }
            CustomNegoStatusType.BREAK_DOWN -> {
                R.string.status_breakdown.toResString()
            }
            CustomNegoStatusType.AUTOMATIC_BREAKDOWN -> {
                R.string.status_auto_breakdown.toResString()
            }
            CustomNegoStatusType.WAITING_FOR_SIGNATURE -> {
                R.string.status_waiting_signature.toResString()
            }
            CustomNegoStatusType.CONTRACT -> {
                R.string.status_contract.toResString()
            }
            CustomNegoStatusType.WAITING_FOR_DEPOSIT -> {
                R.string.status_waiting_deposit.toResString()
            }
            CustomNegoStatusType.CONCLUSION -> {
                R.string.status_conclusion.toResString()
            }
            CustomNegoStatusType.CANCEL -> {
                R.string.cancel.toResString()
            }
            CustomNegoStatusType.COMPLETE -> {
                R.string.complete.toResString()
            }
        }
        titleTV.text =title
    }

    private fun setResource(status: CustomNegoStatusType) {
        when (status) {
            // NONE clears only the text background. The layout background, icon, text style,
            // margin and click listener from the previous state stay in place.
            CustomNegoStatusType.NONE -> findViewById<TextView>(R.id.tvStatus).background = null
            CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ef508b.toDrawable(),
                        R.drawable.ico_state_1_buy, R.style.F13R_e8055a, 0, isClickableBtn
                )
            }
            CustomNegoStatusType.WAITING_TOSELL_NEGOTIATION -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_707fc6.toDrawable(),
                        R.drawable.ico_state_2_sell, R.style.F13R_blue_3348ae, 0, isClickableBtn
                )
            }
            CustomNegoStatusType.NEGOTIATING -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_4aac9f.toDrawable(),
                        R.drawable.ico_state_3_chat, R.style.F13R_green_038085, 12, isClickableBtn
                )
            }
            // Always passes false, so this state renders with no box, aligned right and with
            // clicks ignored, whatever isClickableBtn holds.
            CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING -> {
                setTextViewStyle(
                        R.drawable.rectangle_f2f2f2_dddddd.toDrawable(),
                        R.drawable.ico_state_4_chat_g, R.style.F13R_666666, 0, false
                )
            }
            CustomNegoStatusType.CANCEL_REQUEST -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_13cancel, R.style.F13R_blue_4747c3, 0, isClickableBtn
                )
            }
            CustomNegoStatusType.BREAK_DOWN -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_4_chat_g, R.style.F13R_blue_4747c3, 12, isClickableBtn
                )
            }
            CustomNegoStatusType.AUTOMATIC_BREAKDOWN -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_4_chat_g, R.style.F13R_blue_4747c3, 0, isClickableBtn
                )
            }
            CustomNegoStatusType.WAITING_FOR_SIGNATURE -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_8_sign, R.style.F13R_blue_4747c3, 0, isClickableBtn
                )
            }
            CustomNegoStatusType.CONTRACT -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_9_contract, R.style.F13R_blue_4747c3, 12, isClickableBtn
                )
            }
            CustomNegoStatusType.WAITING_FOR_DEPOSIT -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_10_pay, R.style.F13R_blue_4747c3, 0, isClickableBtn
                )
            }
            CustomNegoStatusType.CONCLUSION -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_11_success, R.style.F13R_blue_4747c3, 12, isClickableBtn
                )
            }
            CustomNegoStatusType.CANCEL -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_13cancel, R.style.F13R_blue_4747c3, 12, isClickableBtn
                )
            }
            CustomNegoStatusType.COMPLETE -> {
                setTextViewStyle(
                        R.drawable.rectangle_white_ccccc3.toDrawable(),
                        R.drawable.ico_state_12_complete, R.style.F13R_blue_4747c3, 12, isClickableBtn
                )
            }
        }
    }

    /**
     * Applies one state's look. With isCenter true the box drawable is shown and the row is
     * centered; with false the box is removed and content sits right and vertically centered.
     * drawblePadding is in dp and, after dpToPx, becomes tvStatus's left margin, so 12 spaces the
     * text away from its neighbour while 0 leaves no margin.
     */
    private fun setTextViewStyle(
        bg: Drawable,
        icon: Int,
        style: Int,
        drawblePadding: Int,
        isCenter: Boolean = true
    ) {
        if (isCenter) {
            findViewById<LinearLayout>(R.id.layoutNegoStatus).background = bg
            findViewById<LinearLayout>(R.id.layoutNegoStatus).gravity = Gravity.CENTER
        } else {
            findViewById<LinearLayout>(R.id.layoutNegoStatus).background = null
            findViewById<LinearLayout>(R.id.layoutNegoStatus).gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        }

        // The icon resource id is converted to a drawable and set as the ImageView's background,
        // not as its image source.
        findViewById<ImageView>(R.id.ivNegoIcon).background = icon.toDrawable()

        val tvText = findViewById<TextView>(R.id.tvStatus)
        // The text style comes from a style resource applied with the application context, not
        // this view's context.
        tvText.setAppearance(BaseApplication.getAppContext(), style)

        if (isCenter) {
            // The cast works because LayoutParams here resolves to LinearLayout.LayoutParams, so
            // tvStatus must sit directly inside a LinearLayout or this throws ClassCastException.
            // The params are assigned back so the new margin causes a new layout pass.
            val lastLayoutParams = tvText.layoutParams as LayoutParams
            lastLayoutParams.leftMargin = dpToPx(drawblePadding)
            tvText.layoutParams = lastLayoutParams

            // A new listener replaces the previous one on each render, so clicks always follow the
            // latest state.
            tvText.setOnClickListener {
                onNegoStatusListener?.onClick()
            }

        } else {
            // The margin is reset to 0 so a 12 dp margin from an earlier centered state does not
            // remain. The empty listener that follows overwrites any earlier one, so
            // onNegoStatusListener is not reached in this mode.
            val lastLayoutParams = tvText.layoutParams as LayoutParams
            lastLayoutParams.leftMargin = dpToPx(0)
            tvText.layoutParams = lastLayoutParams

            // clicks are consumed without action
            tvText.setOnClickListener {

            }
        }
    }

    /**
     * Maps a list item. Code "0" splits on deal type, with SELL giving WAITING_TOSELL_NEGOTIATION
     * and anything else WAITING_TOBUY_NEGOTIATION. Code "1" becomes NEGOTIATING only when the
     * remaining quantity is above zero. Any other code matches no branch and renders the stored
     * state again.
     */
    fun setNegoStatus(order: Order.OrderItem) {

        when {
            order.getPOST_ORD_STAT_CODE() == "0" && order.getDEAL_TP() == DealType.SELL.type -> customNegoStatusType =
                    CustomNegoStatusType.WAITING_TOSELL_NEGOTIATION
            order.getPOST_ORD_STAT_CODE() == "0" -> customNegoStatusType =
                    CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION
            // Elvis binds tighter than >, so this reads (getRMQTY() ?: 0) > 0. A null quantity
            // therefore counts as 0 and, like 0, falls through to NEGOTIATING_BUTNO_REMAINING.
            order.getPOST_ORD_STAT_CODE() == "1" && order.getRMQTY() ?: 0 > 0 -> {
                customNegoStatusType = CustomNegoStatusType.NEGOTIATING
                setTitle(customNegoStatusType)
                setResource(customNegoStatusType)
                return
            }
            order.getPOST_ORD_STAT_CODE() == "1" -> customNegoStatusType =
                    CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING
        }

        setTitle(customNegoStatusType)
        setResource(customNegoStatusType)
    }

    /**
     * Same mapping as the Order.OrderItem overload, applied to the detail model. The two must
     * change together to keep list and detail labels in agreement.
     */
    fun setNegoStatus(order: OrderDetail.OrderData) {

        when {
            order.getPOST_ORD_STAT_CODE() == "0" && order.getDEAL_TP() == DealType.SELL.type -> customNegoStatusType =
                    CustomNegoStatusType.WAITING_TOSELL_NEGOTIATION
            order.getPOST_ORD_STAT_CODE() == "0" -> customNegoStatusType =
                    CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION
            order.getPOST_ORD_STAT_CODE() == "1" && order.getRMQTY() ?: 0 > 0 -> {
                customNegoStatusType = CustomNegoStatusType.NEGOTIATING
                setTitle(customNegoStatusType)
                setResource(customNegoStatusType)
                return
            }
            order.getPOST_ORD_STAT_CODE() == "1" -> customNegoStatusType =
                    CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING
        }

        setTitle(customNegoStatusType)
        setResource(customNegoStatusType)
    }

    /**
     * Maps a status code string, where isList picks the coarser list labels. For example, "206"
     * gives CONTRACT in a list but WAITING_FOR_DEPOSIT otherwise, and "406" gives CONCLUSION
     * versus COMPLETE. Codes other than 204, 206, 400, 405 and 406 keep the previous state.
     */
    fun setNegoStatus(codeString: String, isList: Boolean) {
        if (isList) {
            when (codeString) {
                "204" -> customNegoStatusType = CustomNegoStatusType.CONTRACT
                "206" -> customNegoStatusType = CustomNegoStatusType.CONTRACT
                "400" -> customNegoStatusType = CustomNegoStatusType.CONCLUSION
                "405" -> customNegoStatusType = CustomNegoStatusType.CONCLUSION
                "406" -> customNegoStatusType = CustomNegoStatusType.CONCLUSION
            }
        } else {
            when (codeString) {
                "204" -> customNegoStatusType = CustomNegoStatusType.WAITING_FOR_SIGNATURE
                "206" -> customNegoStatusType = CustomNegoStatusType.WAITING_FOR_DEPOSIT
                "400" -> customNegoStatusType = CustomNegoStatusType.CONCLUSION
                "405" -> customNegoStatusType = CustomNegoStatusType.CONCLUSION
                "406" -> customNegoStatusType = CustomNegoStatusType.COMPLETE
            }
        }

        setTitle(customNegoStatusType)
        setResource(customNegoStatusType)
    }

    /**
     * Unlike the other overloads, every path here assigns a state. The else branch catches any
     * other result of NegoStatusType.getType, including null if it returns one.
     */
    fun setNegoStatus(item: OrderNego.OrderNegoItem) {
        when (NegoStatusType.getType(item.getNEGO_SETT_STAT_CODE())) {
            // 네고대기
            NegoStatusType.NEGO_WAIT -> customNegoStatusType =
                if (item.getDEAL_TP() == DealType.SELL.type) CustomNegoStatusType.WAITING_TOSELL_NEGOTIATION else CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION

            NegoStatusType.BREAKDOWN -> customNegoStatusType =
                CustomNegoStatusType.BREAK_DOWN

            NegoStatusType.AUTO_BREAKDOWN -> customNegoStatusType =
                CustomNegoStatusType.AUTOMATIC_BREAKDOWN

            NegoStatusType.REQUEST_CANCEL -> customNegoStatusType =
                CustomNegoStatusType.CANCEL_REQUEST

            NegoStatusType.CONTRACT_CANCEL -> customNegoStatusType =
                CustomNegoStatusType.CANCEL

            NegoStatusType.COMPLETE -> customNegoStatusType =
                CustomNegoStatusType.COMPLETE

            else -> {
                // The remaining quantity is compared as a string, so only exactly "0" means
                // nothing remains. Any other value, such as "5" or "00", gives NEGOTIATING.
                if (item.getRMQTY() == "0") {
                    // 네고중 (잔량 없음)
                    customNegoStatusType = CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING
                } else {
                    // 네고중
                    customNegoStatusType = CustomNegoStatusType.NEGOTIATING
                }
            }
        }

        setTitle(customNegoStatusType)
        setResource(customNegoStatusType)
    }

    /**
     * onClick fires only when the label was last rendered in the centered, clickable mode.
     */
    interface OnNegoStatusListener {
        fun onClick()
    }
}

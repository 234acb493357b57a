/*
 * The order detail is loaded through getOrderData when the extra holds an Order.OrderItem, and the
 * views are filled in setOrderData. The request button acts only once presenter.orderDetail is
 * set. propertiesVerifi checks the user, and setStockAccntList then opens the account picker,
 * while moveServiceSign and showProperties handle the other answers. The picker's RESULT_OK sends
 * requestNego with the chosen account and password; its two other results start another screen and
 * leave the popup open.
 */
package kr.co.zenvotro.omp.ui.popup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.custom.CustomNegoStatusView
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.OrderDetail
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.enums.AccountPopupType
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.enums.MyPageTabType
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toStringNumberFormat
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.ui.popup.contract.OrderPopupNewContract
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.view.ViewUtils
import kr.co.zenvotro.omp.extension.toDealType
import kr.co.zenvotro.omp.extension.toDealTypeBackground

/**
 * Order popup of an order list row (extra "orderItem"): the order's detail and its status, and a
 * negotiation request. The request checks the user and picks an account with its password in
 * AccountInquiryActivity; result 200 opens the securities account management, 201 the member info page.
 */
class OrderPopupNewActivity : AppCompatActivity(), OrderPopupNewContract.View {

    internal val tag = javaClass.simpleName
    val presenter by lazy { OrderPopupNewPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_popup_new)
        presenter.initViewModel(Injection.provideViewModelFactory(this))

        findViewById<View>(R.id.ivClose).setOnClickListener { finish() }
        findViewById<View>(R.id.tvRequestNego).setOnClickListener {
            // Until the detail has loaded, orderDetail is null and the tap does nothing.
            presenter.orderDetail?.let { presenter.propertiesVerifi(it) }
        }
        (intent.getSerializableExtra("orderItem") as? Order.OrderItem)?.let { presenter.getOrderData(it) }
    }

    override fun setOrderData(orderData: OrderDetail.OrderData?) {
        // A null detail leaves the layout's initial text.
        orderData ?: return
        findViewById<TextView>(R.id.tvStockName).text = orderData.CORP_HANGL_NM
        findViewById<TextView>(R.id.tvStockGubun).text = orderData.STOCK_TP_CODE_NM
        findViewById<TextView>(R.id.tvDealType).let {
            it.text = orderData.DEAL_TP.toDealType()
            // Sell and buy each get their own background. Any other DEAL_TP gets resource 0, which
            // removes the background.
            orderData.DEAL_TP.toDealTypeBackground(it)
        }
        // Quantities are shown with thousands separators, so 1500 shows as "1,500". A null
        // quantity or price clears the text.
        findViewById<TextView>(R.id.tvCount).text = orderData.DEAL_QTY?.toStringNumberFormat()
        findViewById<TextView>(R.id.tvPrice).text = orderData.DEAL_UPRC?.toStringNumberFormat()
        findViewById<TextView>(R.id.tvMessage).text = orderData.MESSAGE
        findViewById<CustomNegoStatusView>(R.id.customStatusView).run {
            isClickableBtn(false)
            setNegoStatus(orderData)
        }
    }

    /**
     * The user passed the check: a sell order is bought with deposit money, a buy order is sold
     * from held stock.
     */
    override fun setStockAccntList(securitiesAccount: SecuritiesAccount, orderData: OrderDetail.OrderData) {
        // Every DEAL_TP other than SELL's code, including null, is treated as a buy order and gets
        // the holding-stock inquiry.
        val type = if (orderData.DEAL_TP == DealType.SELL.type) AccountPopupType.NEGO_REQUST_DEPOSIT_INQUIRY
                   else AccountPopupType.NEGO_REQUST_HOLDING_STOCK_INQUIRY
        // The order number goes to the picker, and its answer returns under REQUEST_ACCOUNT.
        ActivityUtil.startAccountInquiryActivityResult(this, type, orderData.ORDER_NO, REQUEST_ACCOUNT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests are ignored.
        if (requestCode != REQUEST_ACCOUNT) return
        when (resultCode) {
            // Either extra may be missing, in which case requestNego gets null for it.
            Activity.RESULT_OK -> presenter.requestNego(
                data?.getSerializableExtra("accountData") as? SecuritiesAccount.AccountData,
                data?.getStringExtra("accountPassword"))
            // The popup stays open underneath the screen this opens.
            RESULT_ACCOUNT_MANAGEMENT -> ActivityUtil.startMyPageActivity(this, MyPageTabType.SECURITIES_ACCOUNT_MANAGEMENT.ordinal)
            // The value 2 is the type the member-info page receives, the same one moveServiceSign
            // passes.
            RESULT_USERINFO_MODIFY -> ActivityUtil.startMyPageJoinInfoMng(this, 2)
        }
    }

    override fun moveServiceSign(msg: String) {
        ViewUtils.alertDialog(this, msg) {
            // This opens the same page as RESULT_USERINFO_MODIFY, but here the popup closes once
            // the message is dismissed.
            ActivityUtil.startMyPageJoinInfoMng(this, 2)
            finish()
        }
    }

    override fun showProperties(code: String?, msg: String?) {
        ViewUtils.showErrorMsg(this, code, msg)
    }

    override fun showProgress(isShow: Boolean) {
        findViewById<ContentLoadingProgressBar>(R.id.progress_bar_login).run { if (isShow) toVisible() else toInvisible() }
    }

    override fun alertDialog(msg: String, func: (() -> Unit)?) {
        // A null func still shows the dialog; closing it then does nothing more.
        ViewUtils.alertDialog(this, msg) { func?.invoke() }
    }

    override fun showErrorMsg(code: String?, msg: String?) {
        ViewUtils.showErrorMsg(this, code, msg)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        /**
         * This is the account picker's request code; onActivityResult ignores all others.
         */
        const val REQUEST_ACCOUNT = 300
        // AccountInquiryActivity's results besides RESULT_OK
        const val RESULT_ACCOUNT_MANAGEMENT = 200
        const val RESULT_USERINFO_MODIFY = 201
    }
}

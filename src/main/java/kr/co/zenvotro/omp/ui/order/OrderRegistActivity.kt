/*
 * The order's state is split. The deal type, stock, account list, selected index and keypad result
 * (strE2EData) live in the presenter, while isPublic and certiNum live here and are passed in at
 * submit. Choosing a stock, from the extra or from the search result, calls orderSubmitVerifi,
 * whose answer arrives in setStockAccntList. Tapping Private asks the presenter for a number that
 * arrives in setCertiNum. Submit checks the input and runs userVerification, and only its
 * signature callback sends submitOrder.
 */
package kr.co.zenvotro.omp.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.BankSpinnerAdapter
import kr.co.zenvotro.omp.base.BaseActivity
import kr.co.zenvotro.omp.callback.OnMyPassSignListener
import kr.co.zenvotro.omp.custom.CustomKbKeyPad
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.enums.ToolbarType
import kr.co.zenvotro.omp.extension.isY
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.ui.order.contract.OrderRegistContract
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.view.ViewUtils

/**
 * Order entry: stock (extra "stock" or picked on the search screen), sell or buy (extra
 * "dealType" or the two buttons), count, price, message, public or private (a private order
 * carries the certification number the server issues), account and its password on the secure
 * keypad. A submitted order closes the screen with RESULT_OK.
 */
class OrderRegistActivity : BaseActivity(), OrderRegistContract.View {

    internal val tag = javaClass.simpleName
    val presenter by lazy { OrderRegistPresenter(this) }

    /**
     * This is true until setCertiNum switches to private. publicOrderClick resets it together with
     * certiNum, so certiNum is non-empty only for a private order.
     */
    var isPublic = true
    var certiNum = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setStock below, which asks the presenter for accounts through its
        // view models.
        presenter.initViewModel(Injection.provideViewModelFactory(this))

        // With no extra, or one of another type, the deal type is ALL, so neither Sell nor Buy is
        // highlighted until one is tapped.
        setDealType(intent.getSerializableExtra("dealType") as? DealType ?: DealType.ALL)
        // Every screen opens as a public order.
        publicOrderClick()
        // A null stock leaves the name empty and fetches no accounts.
        setStock(intent.getSerializableExtra("stock") as? Stock.ResultMap)
        initListener()
    }

    override fun getContentViewResource(): Int = R.layout.activity_order_regist
    override fun isToolbarStyle(): ToolbarType = ToolbarType.NONE

    private fun initListener() {
        findViewById<View>(R.id.ivClose).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tvStockName).setOnClickListener {
            // The search screen gets the current deal type, and its pick returns in
            // onActivityResult under REQUEST_STOCK.
            ActivityUtil.startOrderSearchActivityResult(this, null, presenter.dealType, REQUEST_STOCK)
        }
        findViewById<View>(R.id.tvSell).setOnClickListener { setDealType(DealType.SELL) }
        findViewById<View>(R.id.tvBuy).setOnClickListener { setDealType(DealType.BUYING) }
        findViewById<View>(R.id.tvPublic).setOnClickListener { publicOrderClick() }
        // The tap does not set private by itself; only the presenter's answer, through
        // setCertiNum, switches it.
        findViewById<View>(R.id.tvPrivate).setOnClickListener { presenter.getCertiNum() }
        findViewById<Spinner>(R.id.spAccount).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only the index is kept, and setStockAccntList overwrites it whenever a new list
                // arrives.
                presenter.selectSpinnerPosition = position
            }
        }
        findViewById<TextView>(R.id.tvSecurityPassword).setOnClickListener {
            val tv = it as TextView
            // Both the shown text and the stored keypad result are cleared, so a new entry never
            // mixes with an old one. The result is stored again only when the keypad completes.
            tv.text = ""
            presenter.strE2EData = ""
            customKbKeyPad = CustomKbKeyPad(this, window.decorView).apply {
                setDisplayTextView(tv)
                addCompleteListener(object : CustomKbKeyPad.OnCompleteListener {
                    override fun complete(endData: String, count: Int) {
                        // The keypad's result goes into the presenter. Dropping the reference
                        // means the next tap builds a new keypad.
                        presenter.strE2EData = endData
                        customKbKeyPad = null
                    }

                    override fun inputCount(count: Int) {}
                })
                showKeypad()
            }
        }
        findViewById<View>(R.id.tvSubmit).setOnClickListener {
            val count = findViewById<EditText>(R.id.etCount).text.toString()
            val price = findViewById<EditText>(R.id.etPrice).text.toString()
            // Only the stock and blank fields are checked here; the account and password are not.
            if (presenter.stock == null || count.isBlank() || price.isBlank()) {
                alertDialog(getString(R.string.orderregist_input_required))
                return@setOnClickListener
            }
            val message = findViewById<EditText>(R.id.etMessage).text.toString()
            // The member's check and the MyPass signature come first; the order carries the signature.
            userVerification(presenter.stock!!.IS_TONGIL ?: "", object : OnMyPassSignListener {
                override fun onMyPassSign(certiType: String, signData: String?, opCode: String) =
                    presenter.submitOrder(count, price, message, isPublic, certiNum, certiType, signData ?: "", opCode)
            })
        }
    }

    private fun setDealType(dealType: DealType) {
        // The presenter keeps the type for the search screen and the order. The two buttons show
        // which type is chosen.
        presenter.dealType = dealType
        findViewById<View>(R.id.tvSell).isSelected = dealType == DealType.SELL
        findViewById<View>(R.id.tvBuy).isSelected = dealType == DealType.BUYING
    }

    /**
     * A stock also fetches the accounts an order of its kind may use.
     */
    private fun setStock(stock: Stock.ResultMap?) {
        // A null stock returns before the presenter is touched, so an empty pick keeps the earlier
        // stock.
        presenter.stock = stock ?: return
        findViewById<TextView>(R.id.tvStockName).text = stock.STK_NM
        // Which accounts are fetched depends on the stock's IS_TONGIL value, and the list comes
        // back through setStockAccntList.
        presenter.orderSubmitVerifi(stock.IS_TONGIL ?: "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search changes nothing.
        if (requestCode == REQUEST_STOCK && resultCode == Activity.RESULT_OK) {
            setStock(data?.getSerializableExtra("stock") as? Stock.ResultMap)
        }
    }

    override fun setCertiNum(response: Response) {
        isPublic = false
        // A missing CERTI_NUM gives "", but private is still selected.
        certiNum = response.CERTI_NUM ?: ""
        findViewById<TextView>(R.id.tvCertiNum).text = certiNum
        findViewById<View>(R.id.tvPublic).isSelected = false
        findViewById<View>(R.id.tvPrivate).isSelected = true
    }

    override fun publicOrderClick() {
        isPublic = true
        certiNum = ""
        findViewById<TextView>(R.id.tvCertiNum).text = ""
        findViewById<View>(R.id.tvPublic).isSelected = true
        findViewById<View>(R.id.tvPrivate).isSelected = false
    }

    override fun setStockAccntList(securitiesAccount: SecuritiesAccount) {
        // A null list leaves the earlier accounts and spinner as they were.
        val list = securitiesAccount.resultList_stockAccnt ?: return
        presenter.accountList = list
        // The first account whose STOCK_PRI_YN is Y is preselected. With none, indexOfFirst gives
        // -1, which is raised to 0. For example, flags N, Y, Y select index 1.
        presenter.selectSpinnerPosition = list.indexOfFirst { isY(it.STOCK_PRI_YN) }.coerceAtLeast(0)
        findViewById<Spinner>(R.id.spAccount).apply {
            adapter = BankSpinnerAdapter(this@OrderRegistActivity, android.R.layout.simple_gallery_item, list)
            // setSelection runs only when there is an account to select.
            if (list.isNotEmpty()) setSelection(presenter.selectSpinnerPosition)
        }
    }

    override fun submitComplete(msg: String) {
        // RESULT_OK is set only after the user closes the message, and the screen closes with it.
        ViewUtils.alertDialog(this, msg) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showProgress(isShow: Boolean) {
        // The bar is made invisible rather than gone, so the layout keeps its space.
        findViewById<ContentLoadingProgressBar>(R.id.progress_bar_login).run { if (isShow) toVisible() else toInvisible() }
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        // digits of the account PIN entered on the keypad (custom/CustomKbKeyPad)
        const val KEYPAD_COUNT = 4
        /**
         * This is the request code for the stock search; onActivityResult reacts to no other code.
         */
        const val REQUEST_STOCK = 100
    }
}

/*
 * A popup screen that lets the user pick a securities account and enter its password on a secure
 * keypad, then hands both back to the screen that launched it. onCreate reads the popup type and
 * order number from the launching intent and gives the presenter a view-model factory. It then
 * sets the title and shows either a spinner of accounts (the two NEGO_REQUST types) or a fixed
 * bank label. The presenter calls back through setStockAccntList, showProgress, alertDialog and
 * showErrorMsg, and it holds the selected account and the encrypted keypad data that the confirm
 * button returns.
 */
package kr.co.zenvotro.omp.ui.popup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_account_inquiry.*
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.BankSpinnerAdapter
import kr.co.zenvotro.omp.custom.CustomKbKeyPad
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.enums.AccountPopupType
import kr.co.zenvotro.omp.exception.RegistVerificationException
import kr.co.zenvotro.omp.exception.RegistVerificationException.RegistVerificationErrType
import kr.co.zenvotro.omp.extension.isY
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.ui.popup.contract.AccountInquiryContract
import kr.co.zenvotro.omp.view.ViewUtils

/**
 * <pre>
 * 예탁금or계좌 전종목 조회 팝업
 * </pre>
 */
class AccountInquiryActivity : AppCompatActivity(), AccountInquiryContract.View {


    // 선언
    internal val tag = javaClass.simpleName         // activity name
    /**
     * Built on first access and kept for the activity's life; onDestroy detaches it from this
     * view.
     */
    val presenter: AccountInquiryPresenter by lazy { AccountInquiryPresenter(this) }

    // mvvm 패턴
    private lateinit var viewModelFactory: ViewModelFactory

    // 변수

    var accountInquiryType :  AccountPopupType   = AccountPopupType.NEGO_REQUST_DEPOSIT_INQUIRY
    var orderNo: String? = null
    /**
     * A separately inflated copy of the layout, not the view passed to setContentView; it is used
     * only as the parent given to the keypad.
     */
    private var mParentView: View? = null

    /**
     * Set only while a keypad is open, so onBackPressed can tell whether to close the keypad or
     * leave the screen.
     */
    var customKbKeyPad: CustomKbKeyPad? = null             // 키패드 사용 전역변수

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account_inquiry)

        this@AccountInquiryActivity.mParentView = layoutInflater.inflate(R.layout.activity_account_inquiry, null)

        // viewModelFactory
        this.viewModelFactory = Injection.provideViewModelFactory(this)

        // The cast throws if the extra is missing or of another type, and it must run before init,
        // which branches on this value.
        this.accountInquiryType     = intent.getSerializableExtra("AccountPopupType") as AccountPopupType

        // Must come before init, because the NEGO_REQUST branches call the presenter there.
        presenter.initViewModel(viewModelFactory) // presenter 에 viewModelFactory 전달

        presenter.orderNo = intent.getStringExtra("orderNo")

        init()

        initListener()


    }

    private fun init() {
        // Types not listed keep the layout's title and fall into the else branch below, which
        // shows tvBank.
        when (accountInquiryType) {

            AccountPopupType.NEGO_REQUST_DEPOSIT_INQUIRY -> {           // 예탁금 전종목 조회

                tvTopTitle.text = toResString(R.string.account_deposit_title)

                // Only the two NEGO_REQUST types start this presenter call; the plain inquiry
                // types take the account name straight from the accountNm extra.
                presenter.propertiesVerifi()

            }

            AccountPopupType.NEGO_REQUST_HOLDING_STOCK_INQUIRY -> {     // 예탁자산 전종목 조회
                tvTopTitle.text = toResString(R.string.account_holding_stock_title)
                presenter.propertiesVerifi()
            }

            AccountPopupType.HOLDING_STOCK_INQUIRY -> {             // 계좌조회 (예탁자산)
                tvTopTitle.text = toResString(R.string.account_holding_stock_title)
                tvBank.text = intent.getStringExtra("accountNm")
            }
            AccountPopupType.DEPOSIT_INQUIRY -> {                   // 계좌조회 (예탁금)
                tvTopTitle.text = toResString(R.string.account_deposit_title)
                tvBank.text = intent.getStringExtra("accountNm")
            }
            else -> {
            }
        }

        // The NEGO_REQUST types choose among accounts through the spinner, while the other types
        // show one fixed name.
        if (accountInquiryType == AccountPopupType.NEGO_REQUST_DEPOSIT_INQUIRY || accountInquiryType == AccountPopupType.NEGO_REQUST_HOLDING_STOCK_INQUIRY) {
            tvBank.toGone()
            layoutSpinner.toVisible()
        }
        else{
            tvBank.toVisible()
            layoutSpinner.toGone()
        }
    }


    private fun initListener() {
        ivClose.setOnClickListener {
            onBackPressed()
        }

        // 확인 이벤트
        tvConfirm.setOnClickListener {

            // The result carries whatever the presenter holds now, so the account may still be
            // null or the password empty if nothing was chosen or typed.
            val returnIntent = Intent()
            returnIntent.putExtra("accountData", presenter.currentAccountData)
            returnIntent.putExtra("accountPassword", presenter.strE2EData)

            setResult(Activity.RESULT_OK, returnIntent)
            finish()
            overridePendingTransition(0, 0)
        }

        // 보안인증  : 계좌비밀번호 입력
        tvSecurityPassword.setOnClickListener {
            // Both the shown text and the stored data are cleared first, so a restarted entry
            // never keeps the old password.
            tvSecurityPassword.text     = ""
            presenter.strE2EData        = ""

            // Only envData is kept; because inputCount sends an empty string on each key press,
            // strE2EData stays empty until complete delivers the finished data.
            showKbKeyPad(tvSecurityPassword) { envData, count ->
                presenter.strE2EData = envData
            }
        }

        // 예탁금 spinner 선택
        spBank.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes accountList, the same list the spinner adapter was built
                // from, so the two stay aligned.
                this@AccountInquiryActivity.presenter.selectSpinnerPosition    = position
                this@AccountInquiryActivity.presenter.currentAccountData       = presenter.accountList[this@AccountInquiryActivity.presenter.selectSpinnerPosition]

            }
        }


    }

    /**
     * A null list does nothing, while an empty list shows an alert and returns
     * RESULT_ACCOUNT_MANAGEMENT to the caller.
     */
    override fun setStockAccntList(securitiesAccount: SecuritiesAccount) {
        val resultList = securitiesAccount.resultList_stockAccnt

        resultList?.let {
            // list가 비었으면
            if(it.isEmpty()) {
                ViewUtils.alertDialog(this, toResString(R.string.account_inquiry_empty)) {       // 등록된 계좌 관리 화면으로 이동
                    val returnIntent = Intent()
                    setResult(OrderPopupNewActivity.RESULT_ACCOUNT_MANAGEMENT, returnIntent)
                    finish()
                    overridePendingTransition(0, 0)
                }

                // The let lambda is inline, so this return leaves setStockAccntList itself and
                // skips the filling below.
                return

            }

            // Cleared before refilling so that repeated calls do not duplicate accounts.
            this.presenter.accountList.clear()

            it.forEachIndexed { index, data ->
                if(isY(data.STOCK_PRI_YN)) {
                    // The last account flagged Y wins; for flags N, Y, Y the position becomes 2,
                    // and if no account is flagged the earlier value stays.
                    this.presenter.selectSpinnerPosition = index
                }
                this.presenter.accountList.add(data)

            }

            if(accountInquiryType ==  AccountPopupType.NEGO_REQUST_DEPOSIT_INQUIRY ||      // 네고시엔 예탁금 전종목 조회 폼 or 예탁자산 전종목 조회 폼
                accountInquiryType == AccountPopupType.NEGO_REQUST_HOLDING_STOCK_INQUIRY) {
                spBank.adapter = BankSpinnerAdapter(
                        this, android.R.layout.simple_gallery_item, this.presenter.accountList)

                if (this.presenter.accountList.isNotEmpty()) {
                    // setSelection fires onItemSelected, which is where currentAccountData is set
                    // for the spinner types.
                    spBank.setSelection(this.presenter.selectSpinnerPosition)
                }
            }
            else{
                // Without a spinner, the flagged account is taken directly; for flags N, Y, N that
                // is index 1.
                this.presenter.currentAccountData = this.presenter.accountList[this.presenter.selectSpinnerPosition]
                tvBank.text = this.presenter.currentAccountData?.SECURITIES_COMPANY_NM
            }
        }

    }


    /**
     * Does nothing when mParentView is null. inputCount reports "" with the running count on each
     * key, and complete reports the finished data once.
     */
    fun showKbKeyPad(textView: TextView? = null, listener: (envData: String, count: Int) -> Unit) {

        mParentView?.let {
            this@AccountInquiryActivity.customKbKeyPad = CustomKbKeyPad(this@AccountInquiryActivity, it)

            textView?.also {
                customKbKeyPad?.setDisplayTextView(textView)
            }

            customKbKeyPad?.also {

                it.addCompleteListener(object : CustomKbKeyPad.OnCompleteListener {
                    override fun complete(envData: String, count: Int) {
                        listener(envData, count)
                        // Clearing the reference marks the keypad closed, so the next back press
                        // leaves the screen again.
                        this@AccountInquiryActivity.customKbKeyPad = null
                    }

                    override fun inputCount(count: Int) {
                        listener("", count)
                    }
                })

                it.showKeypad()
            }

        }

    }

    override fun showProgress(isShow: Boolean) {
        if (isShow) {
            progress_bar_login.toVisible()
        } else {
            // Invisible rather than gone, so the layout does not shift when the bar hides.
            progress_bar_login.toInvisible()
        }
    }

    override fun alertDialog(msg: String, func: (() -> Unit)?) {
        ViewUtils.alertDialog(this, msg) {
            func?.invoke()
        }
    }

    override fun showErrorMsg(code: String?, msg: String?) {
        // Null msg or code become empty strings before the exception derives the code that is
        // compared below.
        val errCode = RegistVerificationException(msg ?: "", code ?: "").code

        if(errCode == RegistVerificationErrType.ERR_USERINFO_MODIFY.type){
            ViewUtils.alertDialog(this, msg) {          // 사용자 정보 변경 화면으로 이동

                val returnIntent = Intent()
                // The caller receives a result code that sends it to the user-info screen.
                setResult(OrderPopupNewActivity.RESULT_USERINFO_MODIFY, returnIntent)

                finish()
                overridePendingTransition(0, 0)
            }
        }
        else if(errCode == RegistVerificationErrType.ERR_SECURITIES_ACCOUNT_MANAGEMENT.type) {
            ViewUtils.alertDialog(this, msg) {      // 증권 계좌 관리화면으로 이동
                val returnIntent = Intent()
                setResult(OrderPopupNewActivity.RESULT_ACCOUNT_MANAGEMENT, returnIntent)
                finish()
                overridePendingTransition(0, 0)
            }
        }
        else {
            // Any other error just closes the popup without setting a result, so the caller gets
            // Activity's default RESULT_CANCELED.
            ViewUtils.alertDialog(this@AccountInquiryActivity, msg) {
                finish()
                overridePendingTransition(0, 0)

            }
        }


    }

    private fun loadingClose() {
    }

    override fun onDestroy() {
        // Detached before super so the presenter stops calling back into a screen that is going
        // away.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // While a keypad is open, a back press only closes the keypad and leaves the screen in
        // place.
        if(customKbKeyPad != null){
            // The close and the reset run in a later message on this thread's looper, after the
            // current back event has finished.
            Handler().post {
                customKbKeyPad?.run {
                    endKMVNumpad()
                }
                customKbKeyPad = null
            }

            return
        }

        super.onBackPressed()

        // Set after super.onBackPressed so the popup also closes without animation.
        overridePendingTransition(0, 0)
    }
}

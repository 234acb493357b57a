/*
 * Shows the escrow details of one deal in a popup screen. onCreate copies the channel URL, order
 * number and isTongil flag from the launching intent into the presenter, reads the deal type into
 * this activity, and then asks the presenter for the escrow. EscrowPresenter is built with this
 * activity as its view, and the contract's view methods show progress, errors and the returned
 * escrow. setEscroData picks a layout from IS_SAME_SEC and dealType and fills in the amounts.
 */
package kr.co.zenvotro.omp.ui.popup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_escrow.*
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Escrow
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toResStyle
import kr.co.zenvotro.omp.extension.isY
import kr.co.zenvotro.omp.extension.toStringNumberFormat
import kr.co.zenvotro.omp.extension.toYYYYMMDD
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.ui.popup.contract.EscrowContract
import kr.co.zenvotro.omp.view.ViewUtils

class EscrowActivity : AppCompatActivity(), EscrowContract.View {
    private lateinit var viewModelFactory: ViewModelFactory
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_escrow)
        // The factory must be created and passed to initViewModel before getEscrow runs, so this
        // order has to stay.
        viewModelFactory = Injection.provideViewModelFactory(this@EscrowActivity)
        presenter.initViewModel(viewModelFactory)
        // Each of these three extras goes through `!!`, so launching the screen without any one of
        // them makes onCreate throw.
        presenter.channelUrl = intent.getStringExtra("groupChannelUrl")!!
        presenter.orderNo = intent.getStringExtra("orderNo")!!
        presenter.isTongil = intent.getStringExtra("isTongil")!!
        // A missing or wrongly typed extra fails this cast. dealType has to be set before
        // getEscrow, so setEscroData sees the real deal type and not the default.
        dealType = intent.getSerializableExtra("dealType") as DealType
        init()

        initListener()
        // The request goes out only after the listeners and the presenter fields are set.
        presenter.getEscrow()
    }

    //    이벤트 구성
    private fun initListener() {
        ivClose.setOnClickListener { finish() }
        tvConfirm.setOnClickListener { finish() }
    }

    /**
     * With the default ALL, both `when` blocks in setEscroData take their empty else branch, so
     * the total and fee texts are left unset.
     */
    var dealType = DealType.ALL

    //    getEscrow 'IS_SAME_SEC'
    fun isSameSec(isSame: Boolean) {
        if (isSame) { // isSame SEC
            tvTopContents.toGone()
            tvDepositDeadlineTitle.toGone()
            tvDepositDeadlineContents.toGone()
            layoutAccountInfo.toGone()
            layoutServiceFee.toGone()
        } else { // isNotSame SEC
            tvTopContents.toVisible()
            tvDepositDeadlineTitle.toGone()
            tvDepositDeadlineContents.toGone()
            layoutAccountInfo.toVisible()
            layoutServiceFee.toGone()
        }
    }

    /**
     * A null resultMap leaves the screen unchanged. For example, IS_SAME_SEC passing isY with a
     * SELL deal shows TRSF_BNK_AMT as the total and TRSF_SECURITIES_FEE_AMT as the fee. The buyer
     * path shows DEPOSIT_AMT and TKOV_SECURITIES_FEE_AMT instead.
     */
    override fun setEscroData(escrow: Escrow) {
        escrow.resultMap?.let { it ->
            tvTopTitle.text = it.POP_TITLE  // 타이틀
            // Amounts are read as Double, exact for whole won up to 2^53. Each amount passed
            // through `!!` must be present, or the screen fails.
            tvTransactionAmount.text = it.TRD_AMT!!.toDouble().toStringNumberFormat() // 거래금액
            tvPlatformFee.text = it.TKOV_SYS_UTLFEE_RT!!.toDouble().toStringNumberFormat()   //플랫폼 이용료

            if (it.IS_SAME_SEC.isY()) {

                isSameSec(true) // 화면 스타일 적용
                when (dealType) {
                    DealType.SELL -> { // 매도
                        tvTotalAmountTitle.text = toResString(R.string.escrow_seller_deposit_amount)  // 입금액
                        tvFeeTitle.text = toResString(R.string.escrow_seller_fee)
                        tvTotalAmount.text = it.TRSF_BNK_AMT!!.toDouble().toStringNumberFormat()  // trsf
                        tvFee.text = it.TRSF_SECURITIES_FEE_AMT!!.toDouble().toStringNumberFormat() // trsf
                    }
                    DealType.BUYING -> { // 매수
                        tvTotalAmountTitle.text = toResString(R.string.escrow_buyer_withdrawal_amount)
                        tvFeeTitle.text = toResString(R.string.escrow_buyer_fee)
                        tvTotalAmount.text = it.DEPOSIT_AMT!!.toDouble().toStringNumberFormat()   // deposit
                        tvFee.text = it.TKOV_SECURITIES_FEE_AMT!!.toDouble().toStringNumberFormat() // tkov
                    }
                    else -> {}
                }

            } else { // 매수와 매도의 증권사가 다른경우
                isSameSec(false) // 화면 스타일 적용
                when (dealType) {
                    DealType.SELL -> { // 매도

                        // The seller sees a blue notice, and the calls below repeat the hiding
                        // that isSameSec(false) already did.
                        toResStyle(R.style.F14R_blue_3348ae, tvTopContents)
                        tvTopContents.text = toResString(R.string.escrow_seller_top_contents)
                        tvDepositDeadlineTitle.toGone()
                        tvDepositDeadlineContents.toGone()
                        layoutServiceFee.toGone()

                        tvTotalAmountTitle.text = toResString(R.string.escrow_seller_deposit_amount)  // 입금액
                        // The bank name and the account number go on two lines. If either one is
                        // null, Kotlin string concatenation inserts the text "null".
                        tvAccountContents.text = it.VR_BNK_CODE_NM + "\n" + it.VR_ACCNT_NO
                        tvFeeTitle.text = toResString(R.string.escrow_seller_fee)
                        tvTotalAmount.text = it.TRSF_BNK_AMT!!.toDouble().toStringNumberFormat()  // trsf
                        tvFee.text = it.TRSF_SECURITIES_FEE_AMT!!.toDouble().toStringNumberFormat() // trsf
                    }
                    DealType.BUYING -> { // 매수
                        // Only this buyer path, with different firms, shows the deposit deadline
                        // and the escrow service fee.
                        toResStyle(R.style.F14R_e8055a, tvTopContents)
                        tvTopContents.text = toResString(R.string.escrow_buyer_top_contents)
                        tvDepositDeadlineTitle.toVisible()
                        tvDepositDeadlineContents.toVisible()
                        layoutServiceFee.toVisible()

                        tvTotalAmountTitle.text = toResString(R.string.escrow_buyer_withdrawal_amount)
                        tvDepositDeadlineContents.text = it.DEPOSIT_CLOSE_DT.toYYYYMMDD()
                        tvAccountContents.text = it.VR_BNK_CODE_NM + "\n" + it.VR_ACCNT_NO
                        tvFeeTitle.text = toResString(R.string.escrow_buyer_fee)
                        tvTotalAmount.text = it.DEPOSIT_AMT!!.toDouble().toStringNumberFormat()   // deposit
                        tvServiceFee.text = it.TKOV_ESCRO_SMSN_AMT!!.toDouble().toStringNumberFormat()
                        tvFee.text = it.TKOV_SECURITIES_FEE_AMT!!.toDouble().toStringNumberFormat() // tkov
                    }
                    else -> {}
                }
            }

        }


    }


    /**
     * The presenter is created on its first use in onCreate and keeps this activity as its view.
     */
    private val presenter by lazy { EscrowPresenter(this) }
    internal val tag: String = javaClass.simpleName
    private fun init() {
    }

    override fun showProgress(isShow: Boolean) {
        if (isShow) {
            progress_bar_login.toVisible()
        } else {
            progress_bar_login.toInvisible()
        }
    }

    private fun loadingClose() {
    }


    /**
     * A null func means the dialog callback runs nothing extra.
     */
    override fun alertDialog(msg: String, func: (() -> Unit)?) {
        with(ViewUtils) {
            alertDialog(this@EscrowActivity, msg) {
                func?.invoke()
            }
        }
    }

    override fun showErrorMsg(code: String?, msg: String?) {
        ViewUtils.showErrorMsg(this@EscrowActivity, code, msg)
    }

    override fun onDestroy() {
        // The presenter is detached before super.onDestroy so it stops holding this activity.
        presenter.detachView()
        super.onDestroy()
    }

}

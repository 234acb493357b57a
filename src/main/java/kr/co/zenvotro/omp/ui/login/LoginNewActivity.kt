/*
 * Runs the login screen. It takes the email and password fields, or, when the auto-login
 * preference is set, decrypts stored credentials, and hands them to LoginNewPresenter, which
 * reports back through the LoginNewContract.View overrides below. A second path, started from the
 * info-modify button, walks the MyPass certificate SDK through a chain of steps: mCurrentStep is
 * incremented and sent to mHandler, which initializes the SDK, checks its version and then signs
 * data. Each SDK callback moves the chain on only when its result code is 0. The single
 * mainProgress dialog is reused across those steps. Debug builds also offer a server selector that
 * ends by exiting the app.
 */
package kr.co.zenvotro.omp.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar

import com.google.firebase.iid.FirebaseInstanceId
import com.sendbird.syncmanager.utils.ComUtil
import com.sendbird.syncmanager.utils.PreferenceUtils
import com.dalronia.openpass.interfacelib.SKCallback
import com.dalronia.openpass.interfacelib.SKCertManager
import com.dalronia.openpass.sksystemcrypto.SKSystemCertInfo
import com.dalronia.openpass.sksystemcrypto.SKUtil
import com.softforum.xecurekeypad.XKConstants

import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.BuildConfig
import kr.co.zenvotro.omp.LoginActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.extension.getEmailtoDomain
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.keystore.EncryptionUtils
import kr.co.zenvotro.omp.ui.login.contract.LoginNewContract
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.util.LogUtil
import kr.co.zenvotro.omp.view.MyDialog
import kr.co.zenvotro.omp.view.ViewUtils

class LoginNewActivity : AppCompatActivity(), LoginNewContract.View {
    /**
     * Holds the first step the chain reaches: integratedAuthLogin resets mCurrentStep to -1, and
     * the pre-increment in proceedNextStep turns that into 0.
     */
    private var _STEP_INITIALIZE: Int = 0
    /**
     * Created once by showProgressDialog and reused after that; each MyPass step shows it, and its
     * SDK callback dismisses it.
     */
    var mainProgress: MyDialog? = null
    private lateinit var viewModelFactory: ViewModelFactory
    internal val tag = javaClass.simpleName
    /**
     * Built on first access. onCreate calls initViewModel on it before any login call, so the
     * presenter has its view model before it is asked to log in.
     */
    private val presenter: LoginNewPresenter by lazy {
        LoginNewPresenter(this)
    }

    companion object {
        /**
         * These type codes are passed to presenter.userInfoModify; requestSign sends the
         * accredited-certificate type after a successful signature.
         */
        val CERTI_TYPE_ACCREDITED_CERTIFICATE = "1"
        val CERTI_TYPE_DID = "2"
        val CERTI_TYPE_PASSWORD = "3"

        // MyPass licence: no key is issued to this build, so the SDK's licence check refuses.
        const val MY_LICENSE = ""
        const val MY_LAUNCHMODE = 1
    }

    private val _STEP_IDLE = -1
    private val _STEP_CHECK_VERSION = 1
    private val _STEP_SEND_CUSTOM_UI_RESOURCES = 2
    private val _STEP_COMPLETED = 3
    /**
     * Only integratedAuthLogin and proceedNextStep change this; the handler runs a step only for
     * values 0, 1 and 2.
     */
    private var mCurrentStep = _STEP_IDLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_new)
        // The back button is shown only when the caller sets the isCloseBtn extra, and it defaults
        // to hidden.
        if (intent.getBooleanExtra("isCloseBtn", false))
            findViewById<ConstraintLayout>(R.id.layout_top_back).toVisible()
        else
            findViewById<ConstraintLayout>(R.id.layout_top_back).toGone()

        initServerSelect()
        // viewModelFactory is lateinit, so it must be assigned before presenter.initViewModel
        // reads it a few lines below, or the access throws.
        viewModelFactory = Injection.provideViewModelFactory(this)
        init()
        initListener()
        initToken()
        presenter.initViewModel(viewModelFactory)

        if (intent.getBooleanExtra("redirect_regist", false)) {
            startServiceSign()
        }

        // The email is decrypted with a fixed keystore alias. The private key and certificate data
        // are then decrypted with a value derived from that email, so the email must be decrypted
        // first. Any failure is caught and only printed, which leaves the form for a manual login.
        if (KosSharedPreferences(this).getBoolean("key.pref.login.autologin")) {
            try {
                var email = EncryptionUtils.decrypt(this, KosSharedPreferences(this).getString("key.pref.login.email"), "zenvoTroLoginAlias")
                findViewById<EditText>(R.id.etEmail).setText(email)
                var privateKey = EncryptionUtils.decrypt(this, KosSharedPreferences(this).getString("key.pref.login.privatekey"), email.getEmailtoDomain())
                var encCertiData = EncryptionUtils.decrypt(this, KosSharedPreferences(this).getString("key.pref.login.enccertidata"), email.getEmailtoDomain())
                presenter.login(email, isAutoLogin = true, privateKey = privateKey, encCertiData = encCertiData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun init() {
        // The selected state of this view stands for the auto-login choice; the login button reads
        // it and passes it to presenter.login.
        findViewById<TextView>(R.id.tvAutoLogin).isSelected = KosSharedPreferences(this).getBoolean("key.pref.login.autologin")
    }


    private fun initListener() {
        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            // Both fields must be non-empty; otherwise a toast appears at the top of the screen
            // and nothing is sent.
            if (findViewById<EditText>(R.id.etEmail).text.toString().isNotEmpty() && findViewById<EditText>(R.id.etPassword).text.toString().isNotEmpty()) {
                presenter.login(findViewById<EditText>(R.id.etEmail).text.toString(), findViewById<EditText>(R.id.etPassword).text.toString(), findViewById<TextView>(R.id.tvAutoLogin).isSelected)
            } else {
                var toast = Toast.makeText(this, R.string.login_login_contents, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.TOP, 0, 0)
                toast.show()
            }
        }
        findViewById<ConstraintLayout>(R.id.layout_top_back).setOnClickListener {
            closeScreen()
        }
        findViewById<TextView>(R.id.tvAutoLogin).setOnClickListener {
            findViewById<TextView>(R.id.tvAutoLogin).isSelected = !findViewById<TextView>(R.id.tvAutoLogin).isSelected
        }
        findViewById<TextView>(R.id.tvServiceSign).setOnClickListener {
            startServiceSign()
        }
        findViewById<TextView>(R.id.tvPasswordFind).setOnClickListener {
            startPasswordFind()
        }
        findViewById<TextView>(R.id.tvInfoModify).setOnClickListener {
            integratedAuthLogin()
        }

    }

    private fun initToken() {
        // The token is fetched asynchronously and only logged; nothing here stores it or waits for
        // it.
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener { instanceIdResult ->
                    LogUtil.d("LoginActivity", "firebase token : " + instanceIdResult.token)
                }
    }

    private fun showServerSelectDialog(activity: LoginNewActivity, view: View) {
        val items = arrayOf(R.string.server_test2.toResString(), R.string.server_test3.toResString(), R.string.server_real.toResString())
        var builder = AlertDialog.Builder(activity)
        builder.setTitle("Server Select")
        // Item index 0 and 1 choose the two test servers, and any other index chooses the live
        // server. The app then has to exit, via the confirm dialog, for the new URL to be used.
        builder.setItems(items) { _, which ->
            when (which) {
                0 -> PreferenceUtils.setServerUrl("https://test2.service.example")
                1 -> PreferenceUtils.setServerUrl("https://test3.service.example")
                else -> PreferenceUtils.setServerUrl("https://service.example")
            }
            ViewUtils.alertCustomOneBtnDialog(activity,
                    R.string.server_exit_contents.toResString(),
                    R.string.confirm.toResString()) {
                ActivityUtil.startExitActivity(activity)
            }
        }
        builder.show()
    }

    private fun initServerSelect() {
        var view = findViewById<TextView>(R.id.tvServerSelect)
        // The selector exists only in debug builds; in release builds the view is removed from the
        // layout.
        if (BuildConfig.DEBUG) {
            view.setOnClickListener { v ->
                showServerSelectDialog(this, v)
            }
        } else {
            view.toGone()
        }
    }

    override fun integratedAuthLogin() {
        // Resetting to the idle value restarts the chain at initialization each time, even if an
        // earlier run stopped partway.
        mCurrentStep = _STEP_IDLE
        proceedNextStep()
    }


    /**
     * MyPass 초기화 진행
     */
    private fun initializeMyPass() {
        // An empty title makes showProgressDialog hide the title view.
        showProgressDialog("", "초기화 중입니다.")

        // Failure can be reported twice: through the callback, and through the return value
        // checked below. Codes 1103, 1110 and 1111 show the SDK's own popup on either path. Any
        // other nonzero return finishes the activity, while any other callback code only shows a
        // toast of the message.
        val resultCode = SKCertManager.initMyPass(this,
                LoginActivity.MY_LICENSE,
                LoginActivity.MY_LAUNCHMODE,
                SKCallback.ActionCallback { _, resultCode, message ->

                    mainProgress?.dismiss()
                    when (resultCode) {
                        0 -> {
                            // 다음 단계 수행
                            proceedNextStep()
                        }
                        1103, 1110, 1111 -> {
                            // 오류 !!!
                            SKCertManager.showErrorPopup(resultCode)
                        }
                        else -> {
                            Toast.makeText(this@LoginNewActivity.applicationContext,
                                    message, Toast.LENGTH_LONG).show()
                            mainProgress?.dismiss()
                        }
                    }
                })

        if (resultCode != 0) {
            Toast.makeText(applicationContext, "MyPass 초기화 중 오류가 발생하였습니다.($resultCode)", Toast.LENGTH_SHORT).show()
            mainProgress?.dismiss()

            when (resultCode) {
                1103, 1110, 1111 -> {
                    // 오류 !!!
                    SKCertManager.showErrorPopup(resultCode)
                }
                else -> {
                    // 기타 오류 발생 시, 어플을 종료할 것을 권장
                    finish()
                }
            }
        }
    }

    /**
     * MyPass Version 확인
     */
    private fun checkMyPassVersion() {
        showProgressDialog("", "MyPass 버전을 확인합니다.")
        // Only codes 0, 1103, 1110 and 1111 are handled. Any other code just dismisses the
        // progress dialog, and the chain stops without a message.
        SKCertManager.getMyPassVersion(this,
                SKCallback.VersionCallback { _, resultCode, version ->
                    mainProgress?.dismiss()
                    when (resultCode) {
                        0 -> {
                            Toast.makeText(applicationContext, "설치된 MyPass의 버전은 $version 입니다.", Toast.LENGTH_LONG).show()

                            // 다음 단계 수행
                            proceedNextStep()
                        }
                        1103, 1110, 1111 -> {
                            // 오류 !!!
                            mainProgress?.dismiss()
                            SKCertManager.showErrorPopup(resultCode)
                        }
                    }
                }
        )
    }

    /**
     * 인증서로 서명한 데이터를 서버에 전송
     */
    private fun requestSign() {
        try {
            // The bytes of a fixed string are what gets signed.
            val random = "ServerRandom".toByteArray()
            SKCertManager.sign(
                    104,                                    // 서명할 인증서의 인증서 정책 ID
                    null,                                   // 특정 DN을 가진 인증서만 거르고 싶은 경우 (null != null => Query : "cn LIKE %dn%")
                    random,                                 // 서명하고자 하는 데이터
                    10,                                     // 서명할 때 사용자가 보게 될 대표화면 표시 문구 수정
                    true,                                   // 입력된 데이터의 Base64 인코딩 여부 (전송 시 값은 RFC에 준수하기 위해 개행문자가 포함됨)
                    ComUtil.getPolicyMode(),                // 해당 서명과 정책 연관성을 일치 시킬 것인지에 대한 값 (true : 사용, false : 비사용)
                    null,                                   // 별도로 서명할 때 표시하고자 하는 정보 (null != null => 인증서 기본 정보를 표시)
                    SKCallback.SignCallback {
                        _, resultCode, errorMessage, binSignData, certData, _ ->
                        when (resultCode) {
                            // The certificate comes back as Base64; SKUtil.b642bin decodes it so
                            // SKSystemCertInfo can parse it. Its fields are logged, then the
                            // signature is sent to the presenter as accredited-certificate info.
                            0 -> {
                                val certInfo = SKSystemCertInfo(SKUtil.b642bin(certData))
                                Log.d(LoginActivity::class.simpleName, "certInfo.issuerDN : " + certInfo.issuerDN)
                                Log.d(LoginActivity::class.simpleName, "certInfo.b64PublicKeyInfo : " + certInfo.b64PublicKeyInfo)
                                Log.d(LoginActivity::class.simpleName, "certInfo.subjectDN : " + certInfo.subjectDN)
                                Log.d(LoginActivity::class.simpleName, "certInfo.serialNumber : " + certInfo.serialNumber)
                                Log.d(LoginActivity::class.simpleName, "certInfo.certPolicyIdString : " + certInfo.certPolicyIdString)
                                Log.d(LoginActivity::class.simpleName, "certInfo.subjectDN : " + certInfo.subjectDN)
                                presenter.userInfoModify(CERTI_TYPE_ACCREDITED_CERTIFICATE, binSignData, "1")
                            }
                            // This code is only logged, with no message shown to the user.
                            1108 -> {
                                Log.e(LoginActivity::class.simpleName, "RESULT_CODE_ERROR_SESSION_EXPIRED")
                            }
                            else -> Toast.makeText(applicationContext,
                                    "[SKCertManager.sign()] ERR($resultCode\n$errorMessage)", Toast.LENGTH_SHORT).show()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 작업 진행 Progress dialog 표시
     * @param mTitle
     * @param mMessage
     */
    private fun showProgressDialog(mTitle: String, mMessage: String) {
        // The first call creates the dialog; later calls update its title and message and show it
        // again.
        if (null == mainProgress) {
            mainProgress = ViewUtils.showProgressDialog(this, mTitle, mMessage, true)
        } else {
            mainProgress!!.title?.setText(mTitle)
            mainProgress!!.message?.setText(mMessage)
            mainProgress!!.show()
        }
        if (mTitle.isEmpty()) {
            mainProgress!!.title?.visibility = View.GONE
        }
    }

    /**
     * 다음 Step으로 이동
     */
    private fun proceedNextStep() {
        // The pre-increment moves from the idle value to step 0 on the first call. Sending a
        // message instead of calling the step directly runs the next step from the handler's
        // message queue, after the current SDK callback returns.
        mHandler.sendEmptyMessage(++mCurrentStep)
    }


    /**
     * MyPass 연동 단계를 순서대로 실행하는 Handler
     */
    internal var mHandler: Handler = Handler(Handler.Callback {
        // Step values outside 0 to 2, including the completed value, match no branch and do
        // nothing. Returning false lets the Handler's own handleMessage run as well.
        when (it.what) {
            _STEP_INITIALIZE -> initializeMyPass()
            _STEP_CHECK_VERSION -> checkMyPassVersion()
            _STEP_SEND_CUSTOM_UI_RESOURCES -> requestSign()
        }
        false
    })

    override fun startServiceSign() {
        ActivityUtil.startRegistActivity(this, Constants.URL_EASY_MEMBERSHIP_REGIST)
    }

    override fun startPasswordFind() {
        ActivityUtil.startWebActivity(this, R.string.login_password_find.toResString(), Constants.URL_PASSWORD_FIND, true)
    }

    private fun closeScreen() {
        var userid = BaseApplication.getInstance().localLoginData.userId
        // With no stored user id, the tutorial is started before this screen closes; otherwise the
        // screen just finishes.
        if (userid.isNullOrEmpty())
            ActivityUtil.startTutorialActivity(this)
        finish()
    }

    override fun showAuthInfoUpdate(msg: String) {
        ViewUtils.alertDialog(this,
                msg) {
            ActivityUtil.startWebUpdateAuthInfo(this)
        }
    }

    override fun showProgress(isShow: Boolean) {
        if (isShow)
            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_login).toVisible()
        else
            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_login).toInvisible()
    }

    override fun alertDialog(msg: String) {
        ViewUtils.alertDialog(this,
                msg) {
        }
    }

    override fun showErrorMsg(code: String?, msg: String?) {
        ViewUtils.showErrorMsg(this, code, msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the secure keypad request are handled: 0 does nothing, and 200000 shows
        // the keypad mask-string alert.
        if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 0) {
            // 키패드 취소 시 별도 처리 없음
        } else if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000) {
            ViewUtils.alertDialog(this,
                    R.string.xkkeypad_maskstring.toResString()) {
            }
        }
    }

    override fun onDestroy() {
        // The presenter is detached before the activity is torn down, so late results do not reach
        // a destroyed view.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Zero animation resources turn off the exit transition when going back.
        overridePendingTransition(0, 0)
    }
}

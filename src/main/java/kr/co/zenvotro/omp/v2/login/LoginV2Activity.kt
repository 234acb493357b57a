/*
 * Shows the login screen and turns user input or stored credentials into calls on
 * LoginV2Presenter, which reports back through the LoginV2Contract.View methods here (progress
 * overlay, success, auth-info prompt). onCreate sets the layout, restores the auto-login checkbox
 * state, registers the certificate lifecycle observer, wires the click listeners and then runs
 * checkAutoLogin. Auto-login decrypts the stored email, private key and certificate data and logs
 * in with an empty password. Otherwise the user types an email and password, or uses the
 * certificate path, where the observer requests a signature, CertSignViewModel signs and the
 * signed data goes to presenter.userInfoModify.
 */
package kr.co.zenvotro.omp.v2.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.firebase.iid.FirebaseInstanceId

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.emailtoDomain
import kr.co.zenvotro.omp.extension.setDrawLeftResource
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.keystore.EncryptionUtils
import kr.co.zenvotro.omp.v2.util.startWebUpdateAuthInfo
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.util.LogUtil
import kr.co.zenvotro.omp.v2.certificate.CertImportActivity
import kr.co.zenvotro.omp.v2.certificate.CertLifeCycleObserver
import kr.co.zenvotro.omp.v2.certificate.CertificateManager
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertSignViewModel
import kr.co.zenvotro.omp.v2.login.contract.LoginV2Contract
import kr.co.zenvotro.omp.v2.main.MainV2Activity
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.showCustomAlert
import kr.co.zenvotro.omp.v2.util.setStatusBarWithSapphireBackground
import kr.co.zenvotro.omp.v2.util.startRootActivity
import kr.co.zenvotro.omp.v2.util.startWebActivity

/**
 * Intent extra key. When it is true, checkAutoLogin decrypts the stored credentials and attempts a
 * login even if the auto-login preference is off.
 */
private const val IS_AFTER_SESSION_EXPIRED = "is.after.session.expired"

class LoginV2Activity  : AppCompatActivity(), LoginV2Contract.View {

    /**
     * Created on first use, either from a listener or from checkAutoLogin during onCreate. It is
     * detached in onDestroy.
     */
    internal val presenter: LoginV2Presenter by lazy {
        LoginV2Presenter(this)
    }

    private val certSignViewModel: CertSignViewModel by viewModels()

    /**
     * Although lazy, it is first touched by lifecycle.addObserver in onCreate, so it is attached
     * before any click can reach requestSign.
     */
    private val observer: CertLifeCycleObserver by lazy {
        CertLifeCycleObserver(
            activityResultRegistry,
            this@LoginV2Activity
        )
    }

    companion object {
        const val CERTI_TYPE_ACCREDITED_CERTIFICATE = "1"    // 공인인증
        const val CERTI_TYPE_PASSWORD = "3"                  // 비밀번호

        /**
         * The flag defaults to false, so callers that omit it get the path where only the stored
         * auto-login preference decides.
         */
        fun newIntent(packageContext: Context, isAfterSessionExpired: Boolean = false): Intent {
            return Intent(packageContext, LoginV2Activity::class.java).apply {
                putExtra(IS_AFTER_SESSION_EXPIRED, isAfterSessionExpired)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarWithSapphireBackground(this)
        // The layout must be set before anything below calls findViewById.
        setContentView(R.layout.activity_v2_login)

        findViewById<TextView>(R.id.tvAutoLogin).isSelected = KosSharedPreferences(this@LoginV2Activity).getBoolean("key.pref.login.autologin")
        lifecycle.addObserver(observer)

        initListeners()
        initToken()
        // Runs last, after the listeners and observer exist, because it may fill etEmail and start
        // a presenter login that calls back into this view.
        checkAutoLogin()
    }

    private fun initListeners() {
        // Flips only the checkbox UI. The preference is not written here; the selected state is
        // passed to presenter.login as the auto-login choice.
        findViewById<TextView>(R.id.tvAutoLogin).setOnClickListener {
            findViewById<TextView>(R.id.tvAutoLogin).isSelected =
                !findViewById<TextView>(R.id.tvAutoLogin).isSelected

            if (findViewById<TextView>(R.id.tvAutoLogin).isSelected) {
                findViewById<TextView>(R.id.tvAutoLogin).setDrawLeftResource(R.drawable.ic_login_check_box_ht)
                findViewById<TextView>(R.id.tvAutoLogin).setTextColor(Color.parseColor("#6d7078"))
            } else {
                findViewById<TextView>(R.id.tvAutoLogin).setDrawLeftResource(R.drawable.ic_login_check_box)
                findViewById<TextView>(R.id.tvAutoLogin).setTextColor(Color.parseColor("#caccd7"))
            }
        }

        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            // Email is checked before password, so only the first empty field is reported. Input
            // made only of spaces is not empty and passes.
            if (findViewById<EditText>(R.id.etEmail).text.toString().isEmpty()) {
                showAlert(this, getString(R.string.login_empty_email))
                return@setOnClickListener
            }

            if(findViewById<EditText>(R.id.etPassword).text.toString().isEmpty()) {
                showAlert(this, getString(R.string.login_empty_password))
                return@setOnClickListener
            }

            presenter.login(findViewById<EditText>(R.id.etEmail).text.toString(),
                findViewById<EditText>(R.id.etPassword).text.toString(),
                findViewById<TextView>(R.id.tvAutoLogin).isSelected)
        }

        findViewById<ConstraintLayout>(R.id.layout_top_back).setOnClickListener {
            // With auto-login stored, back leads to the main screen started as root; otherwise the
            // screen just finishes.
            if (KosSharedPreferences(this@LoginV2Activity).getBoolean("key.pref.login.autologin")) {
                startRootActivity(this, MainV2Activity.newIntent(this))
            } else {
                closeScreen()
            }
        }

        findViewById<TextView>(R.id.tvPasswordFind).setOnClickListener {
            startFindingPassword()
        }

        findViewById<TextView>(R.id.tvServiceSign).setOnClickListener {
            startServiceSignUp()
        }

        findViewById<TextView>(R.id.tvInfoModify).setOnClickListener {
            integratedAuthLogin()
        }
    }

    private fun initToken() {
        // The token is only logged; nothing else uses it here.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
            LogUtil.d("LoginActivity", "firebase token : ${it.token}")
        }
    }

    private fun checkAutoLogin() {
        val autoLogin =
            KosSharedPreferences(this@LoginV2Activity).getBoolean("key.pref.login.autologin")

        val isNeedAutoLogin = intent.getBooleanExtra(IS_AFTER_SESSION_EXPIRED, false)
        // Both false clears the stored auto-login data. For example, preference true and extra
        // false logs in with autoLogin true; preference false and extra true logs in with
        // autoLogin false and isNeedAutoLogin true.
        if(!autoLogin && !isNeedAutoLogin) {
            KosSharedPreferences(this@LoginV2Activity).clearAutoLogin()
        } else {
            // Any exception from decryption or the login call is printed and swallowed, leaving
            // the screen for manual login.
            try {
                // 자동 로그인 체크
                val email = EncryptionUtils.decrypt(
                    this@LoginV2Activity,
                    KosSharedPreferences(this@LoginV2Activity).getString("key.pref.login.email"),
                    "zenvoTroLoginAlias"
                )
                findViewById<EditText>(R.id.etEmail).setText(email)

                // The key and certificate data use the email's domain form as the alias, so they
                // can only be decrypted after the email.
                val strPrivateKey = EncryptionUtils.decrypt(
                    this@LoginV2Activity,
                    KosSharedPreferences(this@LoginV2Activity).getString("key.pref.login.privatekey"),
                    email.emailtoDomain
                )

                val strEncCertiData = EncryptionUtils.decrypt(
                    this@LoginV2Activity,
                    KosSharedPreferences(this@LoginV2Activity).getString("key.pref.login.enccertidata"),
                    email.emailtoDomain
                )
                // The password is passed as an empty string on this path; the decrypted key and
                // certificate data are passed alongside it.
                presenter.login(email, "", autoLogin, strPrivateKey, strEncCertiData, isNeedAutoLogin)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun integratedAuthLogin() {
        val certManager = CertificateManager.getInstance(this@LoginV2Activity)
        // With zero certificates, the user is prompted to import one instead of signing.
        if (certManager.getCount() == 0) { // 인증서 Import 유도
            showCustomAlert(this@LoginV2Activity,
                getString(R.string.cert_import_guide_message),
                R.string.no.toResString(),
                R.string.cert_import_button_label.toResString(),
                null
            ) {
                // The trailing handler opens the certificate import screen.
                startActivity(CertImportActivity.newIntent(this))
            }
        } else { // 인증서 Sign 수행
            // The signing callback fires through the observer. On failure the message is shown and
            // nothing is sent. On success the signed data goes to the presenter.
            observer.requestSign(
                callback = {
                    certSignViewModel.sign("ServerRandom", CERTI_TYPE_ACCREDITED_CERTIFICATE) { isOk, msg, strSignedData ->
                        if (!isOk) {
                            showAlert(this, msg)
                            return@sign
                        }
                        // The !! throws if the view model reports success with null signed data.
                        presenter.userInfoModify(CERTI_TYPE_ACCREDITED_CERTIFICATE, strSignedData!!, CERTI_TYPE_ACCREDITED_CERTIFICATE)
                    }
                }
            )
        }
    }

    private fun closeScreen() {
        finish()
    }

    override fun showAuthInfoUpdate(msg: String) {
        // The web update screen opens only from the alert's confirm handler.
        showAlert(this, msg, confirmHandler = {
            startWebUpdateAuthInfo(this@LoginV2Activity)
        })
    }

    override fun startFindingPassword() =
        startWebActivity(this, R.string.login_password_find.toResString(), ScreenUrl.RecoveringPassword.url)

    override fun startServiceSignUp() =
        startWebActivity(this, R.string.login_service_sign.toResString(), ScreenUrl.ServiceSignUp.url)

    override fun showProgressBar(isShowing: Boolean) {
        // Invisible rather than gone, so the overlay keeps its layout space.
        if (isShowing) {
            findViewById<LinearLayout>(R.id.layout_overlay).toVisible()
        } else {
            findViewById<LinearLayout>(R.id.layout_overlay).toInvisible()
        }
    }

    override fun onLoginSuccess() {
        startRootActivity(this, MainV2Activity.newIntent(this))
    }

    override fun onStop() {
        super.onStop()
        // Hides the overlay whenever the screen stops, so a login left in progress does not leave
        // it showing on return.
        showProgressBar(false)
    }

    override fun onDestroy() {
        // The presenter is detached before super.onDestroy, so it stops holding this view as the
        // activity ends.
        presenter.detachView()
        super.onDestroy()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Passing zero for both transitions turns off the exit animation.
        overridePendingTransition(0, 0)
    }
}

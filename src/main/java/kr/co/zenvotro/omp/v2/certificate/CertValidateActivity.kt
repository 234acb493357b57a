/*
 * Asks for the certificate password, checks it, and then deletes, exports or returns the password
 * for signing, depending on the CertActionType passed in the intent. onCreate fills the
 * certificate card from CertValidateViewModel, sets up the password field and registers the export
 * result launcher. The button's listener checks the entered password with checkValid and acts by
 * type only when the check passes. A delete reports back through the observed deleteResult, an
 * export returns through launcher, and a sign stores the password in CertSignViewModel and
 * finishes with RESULT_OK.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.softforum.xecurekeypad.XKCoreWrapperToJni
import com.softforum.xecurekeypad.XKEditText
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.v2.certificate.view.CertToolbarView
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertDeleteViewModel
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertSignViewModel
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertValidateViewModel

class CertValidateActivity : AppCompatActivity() {
    /**
     * The intent must carry a CertActionType under "type", or the cast fails on first use, which
     * is getButtonText in onCreate.
     */
    private val type by lazy {
        intent.getSerializableExtra("type") as CertActionType
    }
    /**
     * Read from the intent in onCreate, it decides whether a successful export reopens
     * CertMainActivity or only finishes this screen.
     */
    private var fromCertMain = false
    /**
     * Registered in onCreate, so it exists before any click can launch the export screen.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>

    private val validateViewModel by viewModels<CertValidateViewModel>()
    private val deleteViewModel by viewModels<CertDeleteViewModel>()
    private val signViewModel by viewModels<CertSignViewModel>()

    /**
     * The field sits inside the included layout, so it is looked up through R.id.include. It is
     * lazy so the lookup runs only after setContentView.
     */
    private val etCertPwd: XKEditText by lazy {
        findViewById<View>(R.id.include).findViewById<XKEditText>(R.id.etCertPassword)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_validate2)

        fromCertMain = intent.getBooleanExtra(CertMainActivity.FROM_CERT_MAIN, false)

        val include = findViewById<View>(R.id.include)
        val certItem = include.findViewById<View>(R.id.certItem)
        val btnGo = include.findViewById<Button>(R.id.btnGo)
        btnGo.text = getButtonText()
        btnGo.setOnClickListener(onClickListener())

        // With no certificate, the card keeps its layout text. Otherwise the last row shows the
        // remaining days, for example "30 일".
        validateViewModel.getCert()?.apply {
            certItem.findViewById<TextView>(R.id.tvCertItemName).text = subjectName
            certItem.findViewById<TextView>(R.id.tvCertType).text = policy
            certItem.findViewById<TextView>(R.id.tvCertAuthor).text = issuerName
            certItem.findViewById<TextView>(R.id.tvCertMethod).text = "비밀번호"
            certItem.findViewById<TextView>(R.id.tvCertValidUntil).text = expiredTime
            certItem.findViewById<TextView>(R.id.tvCertRemain).text = "${expiredTime.daysRemain()} 일"
        }

        // A failed delete only shows the message and leaves this screen open.
        deleteViewModel.deleteResult.observe(this) { (success, msg) ->
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            if (success) {
                finish()
            }
        }

        // The library is initialised before initXKKeybd configures the field.
        XKCoreWrapperToJni.initializeLibrary(this)
        initXKKeybd(etCertPwd)

        // Only RESULT_OK from the export screen acts. With FLAG_ACTIVITY_CLEAR_TOP, an existing
        // CertMainActivity in the task is brought forward and the activities above it are closed.
        // Any other result leaves this screen in place.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (fromCertMain) {
                    val intent = CertMainActivity.newIntent(this).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivity(intent)
                } else {
                    finish()
                }
            }
        }

        // The toolbar back button takes the same path as the system back key.
        findViewById<CertToolbarView>(R.id.certToolbar).setOnBackListner(object: CertToolbarView.OnBackListener {
            override fun onBack() {
                onBackPressed()
            }
        })

        // CERT_IMPORT sets no title here.
        when (type) {
            CertActionType.CERT_IMPORT -> Unit
            CertActionType.CERT_DELETE -> findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_delete_title))
            CertActionType.CERT_EXPORT -> findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_export_title))
            CertActionType.CERT_SIGN -> findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_sign))
        }
        findViewById<CertToolbarView>(R.id.certToolbar).initData(this)
    }

    /**
     * The custom listener calls inputComplete only when the event comes from this same field.
     */
    private fun initXKKeybd(passwdEditText: XKEditText) {
        passwdEditText.setXKViewType(0)
        passwdEditText.setMaskString("*")
        passwdEditText.setXKKeypadType(1)
        passwdEditText.setLayoutIdentifier(R.id.activityCertValidate2)
        passwdEditText.setXKKeypadCustomListener { v ->
            if (v == passwdEditText) {
                passwdEditText.inputComplete()
            }
        }
    }

    /**
     * Every type except CERT_IMPORT gets the same confirm label, and CERT_IMPORT gets an empty
     * string.
     */
    private fun getButtonText(): String {
        return when (type) {
            CertActionType.CERT_IMPORT -> ""
            CertActionType.CERT_EXPORT -> getString(R.string.drawer_contents_certificate_confirm)
            CertActionType.CERT_DELETE -> getString(R.string.drawer_contents_certificate_confirm)
            CertActionType.CERT_SIGN -> getString(R.string.drawer_contents_certificate_confirm)
        }
    }

    private fun onClickListener() = View.OnClickListener { _ ->
        val pwd = etCertPwd.data
        // checkValid returns a flag and a message. A rejected password only shows that message as
        // a toast.
        val result = validateViewModel.checkValid(pwd)
        val (check, message) = result

        if (!check) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        } else {
            when (type) {
                CertActionType.CERT_IMPORT -> Unit
                CertActionType.CERT_DELETE -> deleteCert()
                CertActionType.CERT_EXPORT -> startExportActivity()
                CertActionType.CERT_SIGN -> startSign(pwd)
            }
        }
    }

    private fun deleteCert() {
        // The outcome comes back through deleteResult, which onCreate observes.
        deleteViewModel.delete()
    }

    private fun startExportActivity() {
        val intent = Intent(this, CertExportActivity::class.java)
        launcher.launch(intent)
    }

    private fun startSign(password: String) {
        signViewModel.setSelectedPassword(password)
        // setResult comes before finish so the caller receives RESULT_OK with an empty Intent.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}

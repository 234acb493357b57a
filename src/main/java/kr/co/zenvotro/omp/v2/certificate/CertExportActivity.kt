/*
 * Screen where the user types a number split across three fields and asks the view model to export
 * a certificate with it. Focus moves forward as fields fill. Two info buttons act as a toggle pair
 * that share one text view, with clickedButtonId tracking which one is showing. The view model
 * reports the outcome through exportResult. A success alert closes the screen with RESULT_OK,
 * while a failure leaves it open for another try.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.hideKeyboard
import kr.co.zenvotro.omp.v2.certificate.view.CertToolbarView
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertExportViewModel
import kr.co.zenvotro.omp.v2.util.showAlert

class CertExportActivity : AppCompatActivity() {

    private val viewModel by viewModels<CertExportViewModel>()
    /**
     * Lazy, so the manager is first fetched in onCreate once the application context exists, not
     * when the activity object is built.
     */
    private val certificateManager by lazy { CertificateManager.getInstance(application.applicationContext) }

    private lateinit var tvFirstNo: EditText
    private lateinit var tvSecondNo: EditText
    private lateinit var tvThirdNo: EditText
    /**
     * Id of the info button whose text is showing now, or null when the text view is empty; both
     * click handlers read and rewrite it.
     */
    private var clickedButtonId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_export2)

        // The input fields and buttons live inside the included layout, so they are looked up
        // through it.
        val include: View = findViewById(R.id.include)

        tvFirstNo = include.findViewById(R.id.tvFirstNo)
        tvSecondNo = include.findViewById(R.id.tvSecondNo)
        tvThirdNo = include.findViewById(R.id.tvThirdNo)

        // Move focus to the next field once four digits are entered
        tvFirstNo.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
                // Checks for exactly four characters, so focus moves when the fourth digit is
                // typed; deleting back to three does not move focus back.
                if (s.length == 4) {
                    tvSecondNo.requestFocus()
                }
            }
        })

        tvSecondNo.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
                if (s.length == 4) {
                    tvThirdNo.requestFocus()
                }
            }
        })

        val btnCertExport: Button = include.findViewById(R.id.btnCertExport)
        val multiTvInfo: TextView = include.findViewById(R.id.multiTvInfo)
        val btnShowInfo: ImageButton = include.findViewById(R.id.btnShowInfo)
        val btnShowInfo2: ImageButton = include.findViewById(R.id.btnShowInfo2)

        btnShowInfo.setOnClickListener {
            // Clicking the other button while it is active (clickedButtonId == btnShowInfo2)
            // clears that button's tint and replaces the text; clicking this button again while
            // active empties the text and resets clickedButtonId to null.
            if (clickedButtonId == null || clickedButtonId != R.id.btnShowInfo) {
                // imageTintList exists only from API 21, so older devices still get the text
                // change but no tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (clickedButtonId != null && clickedButtonId == R.id.btnShowInfo2) {
                        btnShowInfo2.imageTintList = null
                    }
                    btnShowInfo.imageTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.blue_3348ae))
                }
                multiTvInfo.text = getString(R.string.cert_export_procedure_1)
                clickedButtonId = R.id.btnShowInfo
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnShowInfo.imageTintList = null
                }
                multiTvInfo.text = ""
                clickedButtonId = null
            }
        }

        btnShowInfo2.setOnClickListener {
            if (clickedButtonId == null || clickedButtonId != R.id.btnShowInfo2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (clickedButtonId != null && clickedButtonId == R.id.btnShowInfo) {
                        btnShowInfo.imageTintList = null
                    }
                    btnShowInfo2.imageTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.blue_3348ae))
                }
                multiTvInfo.text = getString(R.string.cert_export_procedure_2)
                clickedButtonId = R.id.btnShowInfo2
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnShowInfo2.imageTintList = null
                }
                multiTvInfo.text = ""
                clickedButtonId = null
            }
        }

        btnCertExport.setOnClickListener {
            // Joins the three fields in order, e.g. "1234", "5678", "9012" becomes "123456789012".
            export("${tvFirstNo.text}${tvSecondNo.text}${tvThirdNo.text}")
            it.hideKeyboard()
        }

        // Each emission is a pair of success flag and message; the alert shows either way, and
        // only after a success is it dismissed with RESULT_OK and finish.
        viewModel.exportResult.observe(this) {
            val (isSuccess, msg) = it
            showAlert(this, msg) {
                if (isSuccess) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

        // The permission result is not acted upon
        val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it == true) {
                return@registerForActivityResult
            }

            if (it == false) {
                return@registerForActivityResult
            }
        }

        // The launcher is handed over so the manager can start the permission request itself.
        certificateManager.initPermission(launcher)

        // The toolbar's back action goes through the same path as the system back button.
        findViewById<CertToolbarView>(R.id.certToolbar).setOnBackListner(object :
            CertToolbarView.OnBackListener {
            override fun onBack() {
                onBackPressed()
            }

        })
        findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_export_title))

        findViewById<CertToolbarView>(R.id.certToolbar).initData(this)
    }

    /**
     * Returns at once; the outcome arrives later through exportResult.
     */
    private fun export(userNo: String) {
        viewModel.export(userNo)
    }

}

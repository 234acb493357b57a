/*
 * Screen for importing a joint certificate. On first creation it asks the view model for generated
 * numbers and shows the first three in the text fields, enabling the import button once they
 * arrive. Tapping the import button runs the import, and the result message is shown in an alert
 * that closes the screen only on success. The two info buttons share one text area and the
 * clickedButtonId field, so at most one guide is open and highlighted at a time.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.common.util.CollectionUtils

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.v2.certificate.view.CertToolbarView
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertImportViewModel
import kr.co.zenvotro.omp.v2.util.showAlert

/* 공동인증서 가져오기 */
class CertImportActivity : AppCompatActivity() {

    /**
     * Id of the info button whose guide is open; null means the info text is empty and neither
     * button is tinted.
     */
    private var clickedButtonId: Int? = null

    private val certificateManager by lazy { CertificateManager.getInstance(application.applicationContext) }
    private val viewModel by viewModels<CertImportViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_import2)
        val importLayout = findViewById<View>(R.id.include)

        val tvFirstNo = importLayout.findViewById<TextView>(R.id.tvFirstNo)
        val tvSecondNo = importLayout.findViewById<TextView>(R.id.tvSecondNo)
        val tvThirdNo = importLayout.findViewById<TextView>(R.id.tvThirdNo)
        val btnCertImport = importLayout.findViewById<Button>(R.id.btnCertImport)
        val multiTvInfo = importLayout.findViewById<TextView>(R.id.multiTvInfo)
        val btnShowInfo = importLayout.findViewById<ImageButton>(R.id.btnShowInfo)
        val btnShowInfo2 = importLayout.findViewById<ImageButton>(R.id.btnShowInfo2)

        // 같은 버튼을 다시 누르면 안내 문구를 닫고, 다른 버튼이면 해당 안내로 전환
        btnShowInfo.setOnClickListener {
            if(clickedButtonId == null || clickedButtonId != R.id.btnShowInfo) {
                // imageTintList exists only from API 21, so older devices switch the text without
                // highlighting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Clears the other button's tint so only one button stays highlighted.
                    if(clickedButtonId != null && clickedButtonId == R.id.btnShowInfo2) btnShowInfo2.imageTintList = null
                    btnShowInfo.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.blue_3348ae))
                }
                multiTvInfo.text = getString(R.string.cert_import_procedure_1)
                clickedButtonId = R.id.btnShowInfo
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnShowInfo.imageTintList = null
                }
                multiTvInfo.text = ""
                clickedButtonId = null
            }
        }

        // clickedButtonId is still null here, so this opens the first guide by default.
        btnShowInfo.performClick()

        // Mirrors the first listener with the roles swapped: it shows procedure 2 and clears the
        // first button's tint.
        btnShowInfo2.setOnClickListener {
            if(clickedButtonId == null || clickedButtonId != R.id.btnShowInfo2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(clickedButtonId != null && clickedButtonId == R.id.btnShowInfo) btnShowInfo.imageTintList = null
                    btnShowInfo2.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.blue_3348ae))
                }
                multiTvInfo.text = getString(R.string.cert_import_procedure_2)
                clickedButtonId = R.id.btnShowInfo2
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnShowInfo2.imageTintList = null
                }
                multiTvInfo.text = ""
                clickedButtonId = null
            }
        }

        // Indexes 0 to 2 directly, so any emitted list must hold at least three entries.
        viewModel.generatedNos.observe(this) { list ->
            tvFirstNo.text = list[0]
            tvSecondNo.text = list[1]
            tvThirdNo.text = list[2]
            btnCertImport.isEnabled = true
        }

        viewModel.importResult.observe(this) { pair ->
            showAlert(this@CertImportActivity, pair.second ?: "") {
                if (pair.first) finish()
            }
        }

        // Requests numbers only when the view model holds none, so a recreated activity reuses the
        // retained list instead of generating new ones.
        if (CollectionUtils.isEmpty(viewModel.generatedNos.value)) {
            viewModel.getGeneratedNumber()
        }

        btnCertImport.setOnClickListener {
            viewModel.importAndSaveCert()
        }

        // Registered inside onCreate because activity result launchers must be registered before
        // the activity reaches STARTED.
        val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
            when (result) {
                true -> {
                }
                false -> {
                }
            }
        }

        // The launcher is passed to the certificate manager, which decides when to request the
        // permission.
        certificateManager.initPermission(requestPermissionLauncher)

        findViewById<CertToolbarView>(R.id.certToolbar).setOnBackListner(object :
            CertToolbarView.OnBackListener {
            override fun onBack() {
                // The toolbar's back button goes through the normal back handling.
                onBackPressed()
            }

        })

        findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_import_title))
        findViewById<CertToolbarView>(R.id.certToolbar).initData(this)
    }

    companion object {
        fun newIntent(packageContext: Context): Intent {
            return Intent(packageContext, CertImportActivity::class.java)
        }
    }

}

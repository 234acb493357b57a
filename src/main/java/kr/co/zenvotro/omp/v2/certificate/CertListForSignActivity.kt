/*
 * Certificate list for signing, built like CertListActivity but as its own class with a fixed
 * CERT_SIGN type and title. A tapped certificate is stored as selected in the view model, and
 * CertValidateActivity is launched for a result. When that activity returns RESULT_OK, this screen
 * sets RESULT_OK and finishes, which passes the success back to its own caller.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lumensoft.ks.KSCertificate
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.v2.certificate.CertActionType.CERT_SIGN
import kr.co.zenvotro.omp.v2.certificate.view.CertToolbarView
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertListViewModel

class CertListForSignActivity : AppCompatActivity() {
    private val viewModel: CertListViewModel by viewModels()
    /**
     * Assigned in onCreate; startCertValidateActivityForResult depends on it already being
     * initialised.
     */
    private lateinit var launcher : ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_list2)

        val adapter = CertListViewAdapter(viewModel.getCertList()) { onClick(it) }
        val rvView = findViewById<View>(R.id.include).findViewById<RecyclerView>(R.id.rvCertList).apply {
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(this@CertListForSignActivity)
        }

        viewModel.listOfCerts.observe(this) {
            adapter.updateData(it)
            rvView.adapter?.notifyDataSetChanged()
        }

        // Registered in onCreate because a result launcher must be registered before the activity
        // is started. Any result other than RESULT_OK leaves this list open.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }

        findViewById<CertToolbarView>(R.id.certToolbar).setOnBackListner(object : CertToolbarView.OnBackListener {
            override fun onBack() {
                onBackPressed()
            }
        })
        findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_sign))
        findViewById<CertToolbarView>(R.id.certToolbar).initData(this)

        // Checked only once, at creation; the observer never changes this message's visibility
        // afterwards.
        if (viewModel.getCertList().isEmpty()) {
            findViewById<TextView>(R.id.tv_empty_list_guide_msg).visibility = View.VISIBLE
        }
    }

    /**
     * Unlike CertListActivity, this never forwards FROM_CERT_MAIN; only the type goes into the
     * intent.
     */
    private fun startCertValidateActivityForResult() {
        val intent = Intent(this, CertValidateActivity::class.java)
            .putExtra("type", CERT_SIGN)
        launcher.launch(intent)
    }

    private fun onClick(cert : KSCertificate) {
        viewModel.setSelectedCert(cert)
        startCertValidateActivityForResult()
    }

}

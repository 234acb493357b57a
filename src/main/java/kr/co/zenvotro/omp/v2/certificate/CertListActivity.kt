/*
 * Base screen listing certificates for one action, with each subclass choosing the action through
 * getType. onCreate builds the RecyclerView from the view model's list, keeps it in sync through
 * the listOfCerts observer, and sets up the toolbar. onResume clears the selection and calls
 * getCertList again. Tapping a row records that certificate in the view model and opens
 * CertValidateActivity with the action type, forwarding FROM_CERT_MAIN when this screen received
 * it.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lumensoft.ks.KSCertificate
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.v2.certificate.CertActionType.CERT_DELETE
import kr.co.zenvotro.omp.v2.certificate.CertActionType.CERT_EXPORT
import kr.co.zenvotro.omp.v2.certificate.view.CertToolbarView
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertListViewModel

abstract class CertListActivity : AppCompatActivity() {
    private val viewModel: CertListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_list2)

        // The adapter starts from the list returned at this moment; later changes reach it only
        // through the listOfCerts observer below.
        val adapter = CertListViewAdapter(viewModel.getCertList()) { onClick(it) }
        findViewById<View>(R.id.include).findViewById<RecyclerView>(R.id.rvCertList).apply {
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(this@CertListActivity)
        }

        viewModel.listOfCerts.observe(this) { netList ->
            adapter.updateData(netList)            
        }
        

        findViewById<CertToolbarView>(R.id.certToolbar).setOnBackListner(object : CertToolbarView.OnBackListener {
            override fun onBack() {
                onBackPressed()
            }
        })
        // Only export and delete get a title here; any other type leaves the toolbar title unset.
        when(getType()) {
            CERT_EXPORT -> {
                findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_export_title))
            }
            CERT_DELETE -> findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_delete_title))
            else -> {}
        }
        findViewById<CertToolbarView>(R.id.certToolbar).initData(this)
    }

    override fun onResume() {
        super.onResume()
        viewModel.resetSelected()
        // The returned list is discarded, so the rows change only if listOfCerts emits.
        viewModel.getCertList()
    }

    private fun onClick(cert : KSCertificate) {
        viewModel.setSelectedCert(cert)
        startCertValidateActivity()
    }


    protected abstract fun getType() : CertActionType

    private fun startCertValidateActivity() {
        // The activity's incoming intent is captured first because the local val named intent
        // declared below shadows it.
        val extraIntent = intent
        val fromMain = extraIntent.getBooleanExtra(CertMainActivity.FROM_CERT_MAIN, false)
        val intent = Intent(this, CertValidateActivity::class.java)
            .putExtra("type", getType())

        if (fromMain) {
            intent.putExtra(CertMainActivity.FROM_CERT_MAIN, true)
        }

        startActivity(intent)
    }
}

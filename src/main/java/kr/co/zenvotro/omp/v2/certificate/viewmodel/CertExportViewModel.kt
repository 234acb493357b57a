/*
 * Exports the certificate for a user number through the shared CertificateManager and a
 * KSICRProtocol client inside viewModelScope, then posts the success flag and message as one pair
 * on exportResult.
 */
package kr.co.zenvotro.omp.v2.certificate.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lumensoft.icrp.KSICRProtocol
import kotlinx.coroutines.launch
import kr.co.zenvotro.omp.v2.certificate.CertificateManager
import kr.co.zenvotro.omp.v2.certificate.util.SingleLiveEvent

class CertExportViewModel(application: Application) : AndroidViewModel(application) {
    val exportResult = SingleLiveEvent<Pair<Boolean, String>>()

    /**
     * Built on the first export from CertificateManager's server address and port constants, then
     * reused by every later export of this ViewModel.
     */
    private val icrp: KSICRProtocol by lazy {
        KSICRProtocol(CertificateManager.ICRP_SERVER_ADDR, CertificateManager.ICRP_SERVER_PORT)
    }

    private val certificateManager: CertificateManager by lazy {
        CertificateManager.getInstance(application.applicationContext)
    }

    fun export(userNumber: String) {
        viewModelScope.launch {
            val (ok, message) = certificateManager.exportCert(icrp, userNumber)

            exportResult.value = Pair(ok, message)
        }
    }
}

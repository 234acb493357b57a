/*
 * Deletes the certificate through the shared CertificateManager inside viewModelScope, so the work
 * is cancelled with the ViewModel, and posts the returned success flag and message as one pair on
 * deleteResult.
 */
package kr.co.zenvotro.omp.v2.certificate.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kr.co.zenvotro.omp.v2.certificate.CertificateManager
import kr.co.zenvotro.omp.v2.certificate.util.SingleLiveEvent

class CertDeleteViewModel(application: Application) : AndroidViewModel(application) {
    var deleteResult = SingleLiveEvent<Pair<Boolean, String>>()

    private val certificateManager: CertificateManager by lazy {
        CertificateManager.getInstance(application.applicationContext)
    }

    fun delete() {
        viewModelScope.launch {
            val (ok, message) = certificateManager.deleteCert()

            // viewModelScope resumes on the main dispatcher, so value is set on the main thread
            // once deleteCert returns.
            deleteResult.value = Pair(ok, message)
        }
    }
}

/*
 * Connects the signing screen to the shared CertificateManager singleton. The password is stored
 * on the manager, and sign later runs the manager's sign in viewModelScope and passes its three
 * results to a callback.
 */
package kr.co.zenvotro.omp.v2.certificate.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import kr.co.zenvotro.omp.v2.certificate.CertificateManager

class CertSignViewModel(application: Application) :
    AndroidViewModel(application) {

    private val certificateManager by lazy {
        CertificateManager.getInstance(application.applicationContext)
    }

    fun setSelectedPassword(password: String) {
        certificateManager.selectedPwd = password
    }

    /**
     * The callback receives the manager's values unchanged, and encPayload may be null.
     */
    fun sign(signSrc: String, opCode: String, handler: (isSuccess: Boolean, message: String, encPayload: String?) -> Unit) {
        viewModelScope.launch {
            // The handler runs on the main dispatcher and is skipped if the scope is cancelled.
            val (isSuccess, message, encPayload) = certificateManager.sign(signSrc, opCode)
            handler(isSuccess, message, encPayload)
        }
    }
}

/*
 * Reads the currently selected certificate from the shared CertificateManager and checks a
 * password through it. Both calls return synchronously on the caller's thread.
 */
package kr.co.zenvotro.omp.v2.certificate.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.lumensoft.ks.KSCertificate

import kotlin.Pair

import kr.co.zenvotro.omp.v2.certificate.CertificateManager

class CertValidateViewModel(application: Application) : AndroidViewModel(application) {

    private val certificateManager by lazy {
        CertificateManager.getInstance(application.applicationContext)
    }

    fun getCert(): KSCertificate? {
        return certificateManager.selectedCert
    }

    fun checkValid(certPwd: String): Pair<Boolean, String?> {
        return certificateManager.checkPwd(certPwd)
    }
}

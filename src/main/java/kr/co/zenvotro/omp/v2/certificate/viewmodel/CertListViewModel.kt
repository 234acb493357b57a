package kr.co.zenvotro.omp.v2.certificate.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.lumensoft.ks.KSCertificate

import kr.co.zenvotro.omp.v2.certificate.CertificateManager

/**
 *
 * 인증서 ViewModel(리스트 및 선택 화면)
 * */
class CertListViewModel(application: Application) : AndroidViewModel(application) {

    private val certificateManager by lazy {
        CertificateManager.getInstance(application.applicationContext)
    }

    var listOfCerts = MutableLiveData<List<KSCertificate>>()

    /**
     * 인증서 선택 (UI 객체 사용하지 않음)
     * */
    fun setSelectedCert(certificate: KSCertificate) {
        certificateManager.selectedCert = certificate
    }

    /**
     * 인증서 리스트 가져오기 (UI 객체 사용하지 않음)
     * */
    fun getCertList(): List<KSCertificate> {
        val certList = certificateManager.getCertList().toList()
        // The list is published to observers and also returned for direct callers. setValue must
        // run on the main thread.
        listOfCerts.value = certList
        return certList
    }

    /**
     *
     * 선택한 인증서 초기화 (UI 객체 사용하지 않음)
     * */
    fun resetSelected() {
        // Only clears the selection held by the manager. listOfCerts is left unchanged.
        certificateManager.resetSelected()
    }
}

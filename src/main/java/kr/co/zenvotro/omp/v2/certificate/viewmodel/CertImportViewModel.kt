/*
 * Runs a two-step certificate import for the UI over one lazily built KSICRProtocol client.
 * getGeneratedNumber fetches an import number from CertificateManager and publishes it as groups
 * in generatedNos. importAndSaveCert imports through the same client and saves the result. Both
 * run in viewModelScope and report outcomes through importResult.
 */
package kr.co.zenvotro.omp.v2.certificate.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lumensoft.icrp.KSICRProtocol

import kotlinx.coroutines.launch

import kr.co.zenvotro.omp.v2.certificate.CertificateManager
import kr.co.zenvotro.omp.v2.certificate.util.SingleLiveEvent

class CertImportViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Created on first use and then shared by both calls.
     */
    private val icrp by lazy {
        //ICRP 초기화
        KSICRProtocol(
            CertificateManager.ICRP_SERVER_ADDR,
            CertificateManager.ICRP_SERVER_PORT
        )
    }

    private val certificateManager by lazy {
        // CertificateManger 초기화
        CertificateManager.getInstance(application.applicationContext)
    }

    val generatedNos = MutableLiveData<List<String>>()
    val importResult = SingleLiveEvent<Pair<Boolean, String?>>()

    fun getGeneratedNumber() {
        viewModelScope.launch {
            // When nums is present, only generatedNos is set, even if isSuccess is false.
            val (isSuccess, nums, msg) = certificateManager.generateImportNumber(icrp)
            if (nums != null) {
                generatedNos.value = splitNumbers(nums)
            } else {
                importResult.value = Pair(isSuccess, msg)
            }
        }
    }

    fun importAndSaveCert() {
        viewModelScope.launch {
            val (isSuccess, importedCerts, msg) = certificateManager.importCert(icrp)
            // With importedCerts, saveCert's pair decides the result; without it, the import's
            // flag and message pass through, so the second value is a message, not a path.
            val (isSavedSuccess, savedPath) = importedCerts?.let {
                certificateManager.saveCert(
                    it.first!!,
                    it.second!!
                )
            } ?: Pair(isSuccess, msg)
            importResult.value = Pair(isSavedSuccess, savedPath)
        }
    }

    /**
     * Needs at least 12 characters or substring throws; "123456789012" gives 1234, 5678, 9012, and
     * any extra characters are dropped.
     */
    private fun splitNumbers(nums: String): List<String> {
        val liNums = mutableListOf<String>()
        liNums.add(nums.substring(0, 4))
        liNums.add(nums.substring(4, 8))
        liNums.add(nums.substring(8, 12))
        return liNums
    }
}

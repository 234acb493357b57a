/*
 * Certificate list for deletion: getType returns CERT_DELETE, which selects the delete title in
 * CertListActivity and is sent to CertValidateActivity as the type extra.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.content.Context
import android.content.Intent
import kr.co.zenvotro.omp.v2.certificate.CertActionType.CERT_DELETE

class CertListDeleteActivity : CertListActivity() {
    companion object {        
        /**
         * The flag is added only when true; when it is absent, getBooleanExtra reads it as false.
         */
        fun newIntent(packageContext: Context, fromCertMain: Boolean = false): Intent {
            return Intent(packageContext, CertListDeleteActivity::class.java)
                .apply {
                    if (fromCertMain) {
                        putExtra(CertMainActivity.FROM_CERT_MAIN, true)
                    }
                }
        }
    }

    override fun getType(): CertActionType {
        return CERT_DELETE
    }
}

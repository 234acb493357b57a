/*
 * Runs one signing round from a sample screen: a tap asks the lifecycle observer to request
 * signing, and its callback calls the view model's sign with fixed arguments. The result is shown
 * as a toast, with the certificate text on success or the message on failure.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertSignViewModel

class CertSignSampleActivity:AppCompatActivity() {

  companion object {
    fun newIntent(packageContext:Context):Intent {
      return Intent(packageContext, CertSignSampleActivity::class.java)
    }
  }

  val certSignViewModel:CertSignViewModel by viewModels()

  /**
   * Built on first access, which is the addObserver call in onCreate, so the click handler uses
   * the same instance that receives lifecycle events.
   */
  private val observer:CertLifeCycleObserver by lazy {
    CertLifeCycleObserver(activityResultRegistry, this)
  }

  override fun onCreate(savedInstanceState:Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_cert_sign_sample)

    lifecycle.addObserver(observer)

    findViewById<Button>(R.id.btnCertSign).setOnClickListener {
      observer.requestSign {
        certSignViewModel.sign("ServerRandom", "1") { success, msg, certEntity ->

          if (success) {
            Toast.makeText(this, certEntity, Toast.LENGTH_SHORT).show()
          } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
          }
        }

      }
    }
  }
}

/*
 * Shows the certificate menu, with four buttons that start the import, export, delete or sign
 * screen, and a toolbar whose back button acts like system back. Callers build the intent with
 * newIntent, whose optional action string is stored as an extra. onCreate reads that extra once
 * and can open the import, export or delete screen at once, leaving this menu beneath it.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.v2.certificate.view.CertToolbarView

/**
 * 인증서 관리 메인 화면
 */
class CertMainActivity:AppCompatActivity() {

  companion object {
    private const val GOTO_SUB_ACTION = "goto.sub.action"
    const val FROM_CERT_MAIN = "from.cert.main"

    /**
     * A null goToAction adds no extra, so onCreate reads null and only the menu is shown.
     */
    fun newIntent(packageContext:Context, goToAction:String? = null):Intent {
      return Intent(packageContext, CertMainActivity::class.java).apply {
        goToAction?.let {
          putExtra(GOTO_SUB_ACTION, it)
        }
      }
    }
  }

  override fun onCreate(savedInstanceState:Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_cert_main2)

    // The four buttons live inside the included layout, so they are looked up through that view
    // rather than the activity root.
    findViewById<View>(R.id.include).apply {
      findViewById<Button>(R.id.btnMenuCertImport).setOnClickListener(onClickListener)
      findViewById<Button>(R.id.btnMenuCertExport).setOnClickListener(onClickListener)
      findViewById<Button>(R.id.btnMenuCertDelete).setOnClickListener(onClickListener)
      findViewById<Button>(R.id.btnMenuCertSign).setOnClickListener(onClickListener)
    }

    // Forwarding to onBackPressed makes the toolbar's back arrow close this screen the same way
    // the system back key does.
    findViewById<CertToolbarView>(R.id.certToolbar).setOnBackListner(object:CertToolbarView.OnBackListener {
      override fun onBack() {
        onBackPressed()
      }
    })
    findViewById<CertToolbarView>(R.id.certToolbar).initTitle(getString(R.string.cert_main_title))
    findViewById<CertToolbarView>(R.id.certToolbar).initData(this@CertMainActivity)

    // This matches the plain class-name strings that callers pass to newIntent. An absent or
    // unknown value opens nothing further, and a recreated screen opens it no second time. This
    // activity stays beneath the sub-screen, so pressing back returns to the menu.
    if (savedInstanceState == null) when (intent.getStringExtra(GOTO_SUB_ACTION)) {
      "CertListExportActivity" -> {
        startActivity(CertListExportActivity.newIntent(this@CertMainActivity, true))
      }
      "CertImportActivity" -> {
        startActivity(CertImportActivity.newIntent(this@CertMainActivity))
      }
      "CertListDeleteActivity" -> {
        startActivity(CertListDeleteActivity.newIntent(this@CertMainActivity, true))
      }
    }
  }

  /**
   * This initializer runs when the activity is constructed, before onCreate, so the listener
   * already exists when the buttons are wired to it.
   */
  private val onClickListener = View.OnClickListener { view ->
    handleClick(view)
  }

  /**
   * Views with any other id do nothing. The sign screen can be opened only from here, since the
   * extra read in onCreate has no case for it.
   */
  private fun handleClick(view:View) {
    when (view.id) {
      R.id.btnMenuCertImport -> {
        startActivity(CertImportActivity.newIntent(this@CertMainActivity))
      }
      R.id.btnMenuCertExport -> {
        startActivity(CertListExportActivity.newIntent(this@CertMainActivity, true))
      }
      R.id.btnMenuCertDelete -> {
        startActivity(CertListDeleteActivity.newIntent(this@CertMainActivity, true))
      }
      R.id.btnMenuCertSign -> {
        startActivity(CertSignSampleActivity.newIntent(this@CertMainActivity))
      }
    }
  }
}

package kr.co.zenvotro.omp.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.v2.util.startRootLoginActivity
import kr.co.zenvotro.omp.v2.util.startRootMainActivity

private const val PREF_AUTH_GUIDE_SEEN = "auth.guide.seen"
private const val REQUEST_AUTH_GUIDE = 1

/**
 * The launcher: the permission guide on the first run, then the main screen, or the login screen
 * when auto-login is set (it signs in and goes on to the main screen).
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (KosSharedPreferences(this).getBoolean(PREF_AUTH_GUIDE_SEEN)) {
            startApp()
        } else if (savedInstanceState == null) {
            startActivityForResult(Intent(this, AuthGuideActivity::class.java), REQUEST_AUTH_GUIDE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_AUTH_GUIDE && resultCode == Activity.RESULT_OK) {
            KosSharedPreferences(this).setBoolean(PREF_AUTH_GUIDE_SEEN, true)
            startApp()
        }
    }

    private fun startApp() {
        if (KosSharedPreferences(this).getBoolean("key.pref.login.autologin")) {
            startRootLoginActivity(this)
        } else {
            startRootMainActivity(this)
        }
        finish()
    }
}

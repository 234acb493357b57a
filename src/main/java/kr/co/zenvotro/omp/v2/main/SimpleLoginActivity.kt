/*
 * Shows one switch bound to the stored auto-login flag. The switch starts from the saved value,
 * and each toggle is written back at once with no save step. The back area only closes the screen.
 */
package kr.co.zenvotro.omp.v2.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.util.KosSharedPreferences

/**
 * (간편 로그인 설정) The auto-login setting that the login screen reads.
 */
class SimpleLoginActivity : AppCompatActivity() {
    companion object {
        fun newIntent(packageContext: Context): Intent {
            return Intent(packageContext, SimpleLoginActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_simple_login)

        val prefs = KosSharedPreferences(this)
        findViewById<Switch>(R.id.autoLoginYn).apply {
            // This is set before the listener is attached, so loading the saved value writes
            // nothing back. A missing value reads as false, and logout clears this login-prefixed
            // key.
            isChecked = prefs.getBoolean("key.pref.login.autologin")
            setOnCheckedChangeListener { _, isChecked ->
                prefs.setBoolean("key.pref.login.autologin", isChecked)
            }
        }
        findViewById<View>(R.id.layout_back).setOnClickListener {
            finish()
        }
    }
}

/*
 * Shows a guide screen whose two titles are rendered from HTML string resources, and which can be
 * left only through its confirm or close button. Each button reports RESULT_OK to the caller and
 * finishes with no transition animation.
 */
package kr.co.zenvotro.omp.ui.splash

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toTextfromHtml

class AuthGuideActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_guide)

        init()
        initListener()
    }

    private fun init() {
        findViewById<TextView>(R.id.tvPhoneTitle).toTextfromHtml(R.string.authguide_phone_title.toResString())
        findViewById<TextView>(R.id.tvPhotoTitle).toTextfromHtml(R.string.authguide_media_title.toResString())
    }

    private fun initListener() {
        // 확인
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            setResult(RESULT_OK)
            finish()
            // Passing zero for both animation resources suppresses the exit transition.
            overridePendingTransition(0, 0)
        }
        // 닫기
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            setResult(RESULT_OK)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Left empty, so the back key neither closes the screen nor sets a result.
     */
    override fun onBackPressed() { }
}

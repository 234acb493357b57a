package kr.co.zenvotro.omp.v2.main

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen around a WebV2Fragment: back goes through the page's history first.
 */
abstract class WebV2ActivityBase : AppCompatActivity() {
    abstract fun findWebFragment(): WebV2Fragment?

    override fun onBackPressed() {
        val webView = findWebFragment()?.webView
        if (webView?.canGoBack() == true) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}

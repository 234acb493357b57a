/*
 * Shows a web page in a screen with a title bar and a back button. newIntent packs the title, URL,
 * session flag and optional string map as extras, and onCreate reads them back. On first creation
 * only, onCreate builds the web fragment from these extras and places it in the container.
 * findWebFragment returns whatever sits in that container.
 */
package kr.co.zenvotro.omp.v2.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_v2_web.*
import kr.co.zenvotro.omp.R

/**
 * newIntent writes and onCreate reads these keys, so both sides must use the same strings.
 */
private const val KEY_INTENT_TITLE = "key.intent.title"
private const val KEY_INTENT_URL = "key.intent.url"
private const val KEY_INTENT_IS_SESSION_NEEDED = "key.intent.is.session.needed"
private const val INTENT_WEBHASHMAP = "key.intent.web.hashmap"

class WebV2Activity : WebV2ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_v2_web)

        // Throws if the title extra is missing; newIntent always supplies it.
        var title = intent.getStringExtra(KEY_INTENT_TITLE)!!
        // Newlines become spaces so the title stays on one line, e.g. "A\nB" shows as "A B".
        title = title.replace("\n", " ")
        tv_title.text = title

        layout_back.setOnClickListener {
            onBackPressed()
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only the first time.
        if (savedInstanceState == null) {
            // Throws if the URL extra is missing; newIntent always supplies it.
            val url = intent.getStringExtra(KEY_INTENT_URL)!!
            val isSessionNeeded = intent.getBooleanExtra(KEY_INTENT_IS_SESSION_NEEDED, false)

            // Null when newIntent got no map, because the extra is then never written.
            val hashMap = intent.getSerializableExtra(INTENT_WEBHASHMAP) as HashMap<String, String>?
            val fragment = WebV2Fragment.newInstanceForModal(url, isSessionNeeded, hashMap)

            // fragment 를 화면에 넣어
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
        }
    }

    companion object {

        fun newIntent(
            packageContext: Context, title: String, url: String, isSessionNeeded: Boolean,
            hashMap: HashMap<String, String>? = null
        ): Intent {
            val intent = Intent(packageContext, WebV2Activity::class.java)
            intent.putExtra(KEY_INTENT_TITLE, title)
            intent.putExtra(KEY_INTENT_URL, url)
            intent.putExtra(KEY_INTENT_IS_SESSION_NEEDED, isSessionNeeded)
            hashMap?.let { intent.putExtra(INTENT_WEBHASHMAP, it) }
            return intent
        }
    }

    override fun findWebFragment(): WebV2Fragment {
        // The cast throws if the container holds no WebV2Fragment, for example before the
        // transaction from onCreate has run.
        return supportFragmentManager.findFragmentById(R.id.fragment_container) as WebV2Fragment
    }
}

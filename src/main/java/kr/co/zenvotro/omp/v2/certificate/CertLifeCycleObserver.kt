/*
 * Opens the certificate list screen for signing through an activity result registry, and runs the
 * caller's callback once that screen returns RESULT_OK. Between launch and result, the callback is
 * held in the shared SignCallbackRegistry. This observer must receive onCreate before requestSign
 * is called, because that is where the lateinit launcher is set.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kr.co.zenvotro.omp.v2.main.SignCallbackRegistry

import timber.log.Timber

class CertLifeCycleObserver(
    private val registry: ActivityResultRegistry,
    private val context: Context
) : DefaultLifecycleObserver {

    private lateinit var launcher: ActivityResultLauncher<Intent>

    companion object {
        // Registry key that ties the launch to its result across recreation.
        private const val key = "Request for Certificate"
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        launcher = registry.register(
            key,
            owner,
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                SignCallbackRegistry.callback?.run {
                    SignCallbackRegistry.callback?.invoke()
                    // Cleared after running so a later result cannot invoke it again.
                    SignCallbackRegistry.callback = null
                } ?: Timber.e("SignCallbackRegistry.callback is null")
            }
        }
    }

    fun requestSign(callback: (() -> Unit)?) {
        // With a null callback nothing is stored or launched.
        if (callback != null) {
            SignCallbackRegistry.callback = callback
            val intent = Intent(context, CertListForSignActivity::class.java)
            // Tells the list screen to act in signing mode.
            intent.putExtra("type", CertActionType.CERT_SIGN)
            launcher.launch(intent)
        }
    }
}

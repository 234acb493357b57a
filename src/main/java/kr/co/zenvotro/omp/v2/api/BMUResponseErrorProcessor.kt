/*
 * Top-level helpers that classify result codes and react to failures. A session-expired error
 * shows a toast and restarts at the login screen as the new root; any other error is shown in an
 * alert.
 */
package kr.co.zenvotro.omp.v2.api

import android.content.Context
import android.widget.Toast
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.v2.login.LoginV2Activity
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.startRootActivity

@Suppress("NON_EXHAUSTIVE_WHEN")
fun processCommonResponseError(context: Context, t: Throwable, defaultMessage: String = R.string.api_data_error.toResString()) {
    when (t) {
        is BMUSessionExpiredError -> processSessionExpired(context)

        else -> {
            // Only BMUResponseError carries a message worth showing; any other Throwable, such as
            // a network exception, falls back to defaultMessage.
            val message = when (t) {
                is BMUResponseError -> t.message!!
                else -> defaultMessage
            }
            showAlert(context, message)
        }
    }
}

/**
 * Returns true after the login redirect has already started, so callers should stop their own
 * handling; a null code counts as not expired.
 */
fun checkSessionExpired(context: Context, rCode: String?): Boolean {
    return if (isSessionExpired(rCode ?: "")) {
        processSessionExpired(context)
        true
    } else false
}

fun processSessionExpired(context: Context) {
    Toast.makeText(context, R.string.session_expired_relogin, Toast.LENGTH_SHORT).show()
    startRootActivity(context, LoginV2Activity.newIntent(context, isAfterSessionExpired = true))
}

fun isResponseSuccessful(rCode: String): Boolean = rCode == "0000"
fun isSessionExpired(rCode: String): Boolean = rCode == "9988" || rCode == "9977"

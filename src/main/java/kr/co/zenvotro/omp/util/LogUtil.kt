/*
 * Sends messages to android.util.Log: debug messages only in debug builds, error messages in every
 * build.
 */
package kr.co.zenvotro.omp.util

import android.util.Log
import kr.co.zenvotro.omp.BuildConfig

object LogUtil {
    @JvmStatic
    fun d(tag: String, msg: String) {
        if (BuildConfig.DEBUG) Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}

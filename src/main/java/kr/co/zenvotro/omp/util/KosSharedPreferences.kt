package kr.co.zenvotro.omp.util

import android.content.Context

private const val PREFS_NAME = "kos.shared.preferences"
private const val KEY_LOGIN_PREFIX = "key.pref.login."

/**
 * The app's own preferences. Missing strings read as "", missing booleans as false.
 */
class KosSharedPreferences(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun setBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun setString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * Logout: every stored login value goes, auto-login included.
     */
    fun clearLoginInfo() {
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith(KEY_LOGIN_PREFIX) }.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * Drops what auto-login would sign in with.
     */
    fun clearAutoLogin() {
        prefs.edit()
            .remove("key.pref.login.autologin")
            .remove("key.pref.login.privatekey")
            .remove("key.pref.login.enccertidata")
            .apply()
    }
}

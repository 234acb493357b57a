package kr.co.zenvotro.omp

import android.content.Context

private const val PREFS_NAME = "omp.preference"
private const val KEY_PUSH_YN = "push.yn"
private const val KEY_AD_YN = "ad.yn"
private const val KEY_PUSH_TOKEN = "push.token"
private const val KEY_RECENTLY_DRAWER_MENU = "recently.drawer.menu"
private const val KEY_QUICK_MENU = "quick.menu"

/**
 * Push and marketing consent ("Y"/"N") and the device's push token.
 */
object Preference {
    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getPushYn(context: Context): String? = prefs(context).getString(KEY_PUSH_YN, null)

    fun setPushYn(context: Context, yn: String) = prefs(context).edit().putString(KEY_PUSH_YN, yn).apply()

    fun getAdYn(context: Context): String? = prefs(context).getString(KEY_AD_YN, null)

    fun setAdYn(context: Context, yn: String) = prefs(context).edit().putString(KEY_AD_YN, yn).apply()

    fun getPushToken(context: Context): String? = prefs(context).getString(KEY_PUSH_TOKEN, null)

    fun setPushToken(context: Context, token: String) = prefs(context).edit().putString(KEY_PUSH_TOKEN, token).apply()

    /** The recent drawer menus as a JSON list of DrawerMenuData; "" when there are none. */
    fun getRecentlyDrawerMenu(context: Context): String = prefs(context).getString(KEY_RECENTLY_DRAWER_MENU, "") ?: ""

    fun setRecentlyDrawerMenu(context: Context, json: String) = prefs(context).edit().putString(KEY_RECENTLY_DRAWER_MENU, json).apply()

    /** The quick menus the member chose, in order, as a JSON list of DrawerMenuData; "" when none were chosen. */
    fun getQuickMenu(context: Context): String = prefs(context).getString(KEY_QUICK_MENU, "") ?: ""

    fun setQuickMenu(context: Context, json: String) = prefs(context).edit().putString(KEY_QUICK_MENU, json).apply()
}

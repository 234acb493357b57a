package kr.co.zenvotro.omp.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.data.local.DrawerMenuData

/** How many recent drawer menus are kept. */
private const val RECENTLY_MAX = 5

/** Menus kept in Preference as a JSON list of DrawerMenuData ("" when there are none). */
fun drawerMenus(json: String): ArrayList<DrawerMenuData> =
    if (json.isEmpty()) arrayListOf() else Gson().fromJson(json, object : TypeToken<ArrayList<DrawerMenuData>>() {}.type)

private fun recentlyMenus() = drawerMenus(Preference.getRecentlyDrawerMenu(BaseApplication.getAppContext()))

private fun saveRecently(menus: List<DrawerMenuData>) {
    Preference.setRecentlyDrawerMenu(BaseApplication.getAppContext(), Gson().toJson(menus))
}

/**
 * Puts the menu first in the recent drawer menus (once, matched by title), keeping the newest RECENTLY_MAX.
 */
fun addRecentlyMenu(menu: DrawerMenuData) {
    val menus = recentlyMenus()
    menus.remove(menu)
    menus.add(0, DrawerMenuData().apply {
        title = menu.title
        menuType = menu.menuType
    })
    saveRecently(menus.take(RECENTLY_MAX))
}

fun removeRecently(menu: DrawerMenuData) {
    saveRecently(recentlyMenus().filter { it != menu })
}

/*
 * Lists the main tab bar entries, each with a screen URL, a normal and a highlighted icon, a
 * title, whether a login guide is shown, and that guide's string id. Titles are turned into
 * strings once, when the enum is first initialized. HOME has an empty title and no guide; NONE has
 * zero ids and no guide.
 */
package kr.co.zenvotro.omp.v2.main

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.v2.url.ScreenUrl

enum class MainTabBarItem(
    val url: String,
    @DrawableRes val norResId: Int,
    @DrawableRes val htResId: Int,
    val tabTitle: String,
    val showLoginGuide: Boolean,
    @StringRes val loginGuideMsgId: Int
) {
    HOME(
        ScreenUrl.MainHome.url,
        R.drawable.ic_tab_bar_home,
        R.drawable.ic_tab_bar_home_ht,
        "",
        false,
        0
    ),
    SEARCH(
        ScreenUrl.MainSearch.url,
        R.drawable.ic_tab_bar_search,
        R.drawable.ic_tab_bar_search_ht,
        R.string.main_tab_bar_title_search.toResString(),
        true,
        R.string.txt_login_guide_search
    ),
    ORDER(
        ScreenUrl.MainOrder.url,
        R.drawable.ic_tab_bar_order,
        R.drawable.ic_tab_bar_order_ht,
        R.string.main_tab_bar_title_order.toResString(),
        true,
        R.string.txt_login_guide_order
    ),
    DEAL(
        ScreenUrl.MainDeal.url,
        R.drawable.ic_tab_bar_deal,
        R.drawable.ic_tab_bar_deal_ht,
        R.string.main_tab_bar_title_deal.toResString(),
        true,
        R.string.txt_login_guide_deal
    ),
    /**
     * MORE uses a literal URL and a guide flag of true with a guide message id of 0.
     */
    MORE(
        "MORE",
        R.drawable.ic_tab_bar_more,
        R.drawable.ic_tab_bar_more_ht,
        R.string.main_tab_bar_title_more.toResString(),
        true,
        0
    ),
    NONE("NONE", 0, 0, "", false, 0);
}

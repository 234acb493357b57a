/*
 * A serializable drawer menu entry that can nest sub-entries.
 */
package kr.co.zenvotro.omp.data.local

import java.io.Serializable

import kr.co.zenvotro.omp.enums.DrawerMenuType

class DrawerMenuData : Serializable {
    var title: String = ""
    var searchName: String = ""
    var menuType: DrawerMenuType? = DrawerMenuType.ORDER
    var listSubMenu: MutableList<DrawerMenuData> = mutableListOf()

    var childPosition = 0

    var isSelectedMenu = false
    var isSecret: Boolean = false

    /**
     * Equality compares only the title, so contains and indexOf match entries by title alone.
     */
    override fun equals(other: Any?): Boolean {
        return if(other != null && other is DrawerMenuData) {
            other.title == title
        } else {
            false
        }
    }
}

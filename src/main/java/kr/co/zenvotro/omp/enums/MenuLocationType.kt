package kr.co.zenvotro.omp.enums

/**
 * Side of the drawer's close button.
 */
enum class MenuLocationType {
    MENU_LEFT,
    MENU_RIGHT;
}

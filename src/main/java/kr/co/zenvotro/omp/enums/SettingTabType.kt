package kr.co.zenvotro.omp.enums

/**
 * Tabs of the settings screen; the ordinal is the tab index.
 */
enum class SettingTabType {
    ALARM;
}

/*
 * String constants: three prefixes that each end in a colon, and three tab keys for search, order
 * and deal.
 */
package kr.co.zenvotro.omp.v2.main

const val MAIN_PREFIX_TO_TAB = "main.prefix.to.tab:"
const val MAIN_PREFIX_CREATE_ACTIVITY = "main.prefix.create.activity:"
const val MAIN_PREFIX_CONNECTED_SCREEN = "main.prefix.connected.screen:"

const val MAIN_TAB_SEARCH = "main.tab.search"
const val MAIN_TAB_ORDER = "main.tab.order"
const val MAIN_TAB_DEAL = "main.tab.deal"

/*
 * Declares two file-private string constants, "position" and "orderItem", used as keys.
 */
package kr.co.zenvotro.omp.adapter.holder

private const val ARG_PARAM1 = "position"
private const val ARG_PARAM2 = "orderItem"

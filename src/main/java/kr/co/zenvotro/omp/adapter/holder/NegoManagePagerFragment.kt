/*
 * Private bundle keys for a page's position, order item and total count.
 */
package kr.co.zenvotro.omp.adapter.holder

private const val ARG_PARAM1 = "position"
private const val ARG_PARAM2 = "orderItem"
private const val ARG_PARAM3 = "totalCount"

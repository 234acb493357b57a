/*
 * Holds one process-wide, nullable callback that takes no arguments.
 */
package kr.co.zenvotro.omp.v2.main

object SignCallbackRegistry {
    var callback: (() -> Unit)? = null
}

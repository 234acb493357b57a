/*
 * A minimal presenter contract with a single detachView hook to implement.
 */
package kr.co.zenvotro.omp.base

interface BasePresenter {

    fun detachView()
}

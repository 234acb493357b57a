/*
 * A no-argument action whose invoke does nothing when called.
 */
package kr.co.zenvotro.omp

internal object ResultCertifyDidAction1 : (() -> Unit) {
        override fun invoke() {
        }
    }

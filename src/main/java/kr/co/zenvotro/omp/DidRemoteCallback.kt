/*
 * Callback that takes a nullable result code and five string values, ignores all of them, and has
 * no effect.
 */
package kr.co.zenvotro.omp

object DidRemoteCallback : (String?, String, String, String, String, String) -> Unit {
    override fun invoke(
        rCode: String?,
        dn: String,
        signature: String,
        publicKey: String,
        name: String,
        xpirDate: String
    ) {
    }
}

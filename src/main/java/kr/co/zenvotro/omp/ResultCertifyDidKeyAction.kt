/*
 * Middle step of the DID chain: it takes the wallet's pairwise DID and public key, then fetches
 * the presented name and expiry.
 */
package kr.co.zenvotro.omp

internal class ResultCertifyDidKeyAction(
        private val fragment: WebFragment,
        private val didNonce: String,
        private val date: String,
        private val seq: String
) : (String, String) -> Unit {
        override fun invoke(pairwise: String, publicKey: String) {
            // The type is fixed to "J". The next action carries pairwise and publicKey on to the
            // page.
            fragment.getSkDidInfo(didNonce, "J", date, seq, ResultCertifyDidNameAction(fragment, pairwise, publicKey))
        }
    }

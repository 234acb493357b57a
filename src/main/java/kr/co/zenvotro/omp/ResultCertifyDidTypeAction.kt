/*
 * First step of the DID chain: it takes the server's nonce answer and asks the DID wallet app to
 * answer it.
 */
package kr.co.zenvotro.omp

internal class ResultCertifyDidTypeAction(
        private val fragment: WebFragment
) : (String, String, String, String, String) -> Unit {
        override fun invoke(didNonce: String, didSvcPublic: String, date: String, seq: String, type: String) {
            // date and seq are not used here but are kept in the next action for the info lookup.
            fragment.getIntentData(didNonce, didSvcPublic, type, ResultCertifyDidKeyAction(fragment, didNonce, date, seq))
        }
    }

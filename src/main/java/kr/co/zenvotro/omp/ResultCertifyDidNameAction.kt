package kr.co.zenvotro.omp

internal class ResultCertifyDidNameAction(
        private val fragment: WebFragment,
        private val pairwise: String,
        private val publicKey: String
) : (String, String) -> Unit {
        override fun invoke(name: String, xpirDate: String) {

            val data = """{"DN":"$pairwise", "PUBLIC_KEY":"$publicKey", "NAME":"$name", "XPIR_DATE":"$xpirDate"}"""
            fragment.evaluateJavascript("getOpenPassData", data)
        }
    }

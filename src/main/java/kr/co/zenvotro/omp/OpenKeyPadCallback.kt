/*
 * Sends keypad results back to the page as JSON.
 */
package kr.co.zenvotro.omp

/**
 * WebFragment의 JS 호출의 응답 콜백 정의용 파일
 */
class OpenKeyPadCallback(private val webFragment: WebFragment) : (String, Int) -> Unit {
    override fun invoke(endData: String, padCount: Int) {
        // If webView is null, nothing is posted and the result is dropped.
        webFragment.webView?.post {
            webFragment.evaluateJavascript("fnGetKeyPad", "{\"CERTI_DATA\":\"$endData\",\"PAD_COUNT\":\"$padCount\"}")
        }
    }
}

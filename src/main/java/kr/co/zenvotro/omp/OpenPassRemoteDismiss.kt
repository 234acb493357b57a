package kr.co.zenvotro.omp

/**
 * WebFragment의 JS 호출의 응답 콜백 정의용 파일
 */
class OpenPassRemoteDismiss : () -> Unit {
    /**
     * Closing changes no state and sends nothing to the page.
     */
    override fun invoke() {}
}

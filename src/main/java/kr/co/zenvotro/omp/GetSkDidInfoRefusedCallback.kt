package kr.co.zenvotro.omp

/**
 * getSkDidInfo 에서 사용되는 빈 콜백
 */
internal object GetSkDidInfoRefusedCallback : () -> Unit {
    /**
     * Does nothing, so closing getSkDidInfo's refusal alert (the server's message) triggers no follow-up action.
     */
    override fun invoke() {}
}

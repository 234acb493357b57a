package kr.co.zenvotro.omp

/**
 * getSkdid 에서 사용되는 빈 콜백
 */
internal object GetSkdidRefusedCallback : () -> Unit {
    /**
     * Does nothing, so closing getSkdid's refusal alert (the server's message) triggers no follow-up action.
     */
    override fun invoke() {}
}

package kr.co.zenvotro.omp

/**
 * getSkdid 에서 사용되는 빈 콜백
 */
internal object GetSkdidFailedCallback : () -> Unit {
    /**
     * Does nothing, so closing getSkdid's network-error alert triggers no follow-up action.
     */
    override fun invoke() {
    }
}

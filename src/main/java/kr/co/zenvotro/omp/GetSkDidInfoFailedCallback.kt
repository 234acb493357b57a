package kr.co.zenvotro.omp

/**
 * getSkDidInfo 에서 사용되는 빈 콜백
 */
internal object GetSkDidInfoFailedCallback : () -> Unit {
    /**
     * Does nothing, so closing getSkDidInfo's network-error alert triggers no follow-up action.
     */
    override fun invoke() {
    }
}

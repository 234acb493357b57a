package kr.co.zenvotro.omp

/**
 * getSkDidInfo 에서 사용되는 빈 콜백
 */
internal object GetSkDidInfoSecondCallback : () -> Unit {
    /**
     * Does nothing, so getSkDidInfo's second step triggers no follow-up action.
     */
    override fun invoke() {
    }
}

package kr.co.zenvotro.omp

/**
 * getSkdid 에서 사용되는 빈 콜백
 */
internal object GetSkdidSecondCallback : () -> Unit {
    /**
     * Does nothing, so getSkdid's second step triggers no follow-up action.
     */
    override fun invoke() {
    }
}

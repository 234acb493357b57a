package kr.co.zenvotro.omp

/**
 * getSkdid 에서 사용되는 빈 콜백
 */
internal object GetSkdidFirstCallback : () -> Unit {
    /**
     * Does nothing, so getSkdid's first step triggers no follow-up action.
     */
    override fun invoke() {}
}

package kr.co.zenvotro.omp

/**
 * getSkDidInfo 에서 사용되는 빈 콜백
 */
internal object GetSkDidInfoFirstCallback : () -> Unit {
    /**
     * Does nothing, so getSkDidInfo's first step triggers no follow-up action.
     */
    override fun invoke() {}
}

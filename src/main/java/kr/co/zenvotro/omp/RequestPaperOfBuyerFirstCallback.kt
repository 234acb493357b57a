package kr.co.zenvotro.omp

/**
 * requestPaperOfBuyer 에서 사용되는 빈 콜백
 */
internal object RequestPaperOfBuyerFirstCallback : () -> Unit {
    /**
     * Does nothing, so requestPaperOfBuyer's first step triggers no follow-up action.
     */
    override fun invoke() {
    }
}

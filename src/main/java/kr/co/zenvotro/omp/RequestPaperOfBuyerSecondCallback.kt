package kr.co.zenvotro.omp

/**
 * requestPaperOfBuyer 에서 사용되는 빈 콜백
 */
internal object RequestPaperOfBuyerSecondCallback : () -> Unit {
    /**
     * Does nothing, so requestPaperOfBuyer's second step triggers no follow-up action.
     */
    override fun invoke() {
    }
}

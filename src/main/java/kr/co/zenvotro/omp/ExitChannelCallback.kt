package kr.co.zenvotro.omp

/**
 * exitChannel 에서 사용되는 빈 콜백
 */
internal object ExitChannelCallback : () -> Unit {
    /**
     * Does nothing, so exitChannel takes no further action when it is invoked.
     */
    override fun invoke() {}
}

package kr.co.zenvotro.omp

object AppSchemeIntIgnore12: (Int) -> Unit {
    override fun invoke(value: Int) {
        // ignore
    }
}

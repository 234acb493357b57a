package kr.co.zenvotro.omp

object AppSchemeIntIgnore11: (Int) -> Unit {
    override fun invoke(value: Int) {
        // ignore
    }
}

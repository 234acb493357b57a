package kr.co.zenvotro.omp

object AppSchemeIntIgnore5: (Int) -> Unit {
    override fun invoke(value: Int) {
        // ignore
    }
}

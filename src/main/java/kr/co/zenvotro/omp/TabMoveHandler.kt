/*
 * Acts as a function of a tab index and forwards it to tabMovePosition only when the fragment's
 * activity is an InvestmentActivity.
 */
package kr.co.zenvotro.omp

class TabMoveHandler(private val fragment: WebFragment) : (Int) -> Unit {
    override fun invoke(tabPosition: Int) {
        if (fragment.requireActivity() is InvestmentActivity) {
            (fragment.requireActivity() as InvestmentActivity).tabMovePosition(tabPosition)
        }
    }
}

/*
 * Returns, on every call, the fragment it was constructed with.
 */
package kr.co.zenvotro.omp.v2.main

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val fragment: Fragment): () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}

/*
 * Calls ownerProducer on every invocation and returns that owner's ViewModelStore; WebV2Fragment
 * gives it to createViewModelLazy for its CertSignViewModel.
 */
package kr.co.zenvotro.omp.v2.main

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
        () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}

/*
 * Supplies a new ViewModelFactory on every call.
 */
package kr.co.zenvotro.omp.data

import android.content.Context

object Injection {
    fun provideViewModelFactory(context: Context): ViewModelFactory {
        return ViewModelFactory()
    }
}

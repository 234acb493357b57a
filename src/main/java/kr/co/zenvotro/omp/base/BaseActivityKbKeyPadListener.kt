/*
 * Adapts keypad events to a lambda that takes a data string and a count.
 */
package kr.co.zenvotro.omp.base

import kr.co.zenvotro.omp.custom.CustomKbKeyPad

class BaseActivityKbKeyPadListener(
    private val listener: (String, Int) -> Unit,
    private val activity: BaseActivity
) : CustomKbKeyPad.OnCompleteListener {

    override fun complete(envData: String, count: Int) {
        listener(envData, count)
        // Completion drops the activity's keypad reference, but count updates keep it.
        activity.customKbKeyPad = null
    }

    override fun inputCount(count: Int) {
        // Count updates pass an empty string as the data.
        listener("", count)
    }
}

package kr.co.zenvotro.omp.callback

/**
 * Gets the MyPass signature that BaseActivity.userVerification asked for.
 */
interface OnMyPassSignListener {
    fun onMyPassSign(certiType: String, signData: String?, opCode: String)
}

package kr.co.zenvotro.omp

import com.sendbird.syncmanager.utils.ComUtil
import com.dalronia.openpass.interfacelib.SKCallback
import com.dalronia.openpass.interfacelib.SKCertManager

/**
 * WebFragment의 JS 호출의 응답 콜백 정의용 파일
 */
class OpenPassRemoteCertPage : () -> Unit {
    /**
     * This uses the same policy mode as signing, and the result callback ignores every argument.
     */
    override fun invoke() {
        // MyPass 페이지 호출
        SKCertManager.callMyPassPage(111, ComUtil.getPolicyMode(), null, SKCallback.MessageCallback { _, _, _ -> })
    }
}

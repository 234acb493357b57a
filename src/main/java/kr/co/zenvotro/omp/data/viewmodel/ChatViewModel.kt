package kr.co.zenvotro.omp.data.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.v2.api.chat.ChatFetchr

class ChatViewModel : ViewModel() {

    fun registPushToken(userId: String, deviceToken: String, pushAgree: Boolean, adAgree: Boolean): Flowable<Response> =
        ChatFetchr.registPushToken(userId, deviceToken, pushAgree, adAgree)
}

package kr.co.zenvotro.omp.data

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the cookies ReceivedCookiesInterceptor kept (the backend's session cookie) with every call
 * to the host that set them.
 */
class AddCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cookieHeader = SessionCookieStore.cookieHeader(request.url)
            ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Cookie", cookieHeader).build())
    }
}

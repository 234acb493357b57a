package kr.co.zenvotro.omp.data

import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the cookies the backend sets (the session cookie of the login) in SessionCookieStore, so
 * AddCookiesInterceptor can send them back on the next calls.
 */
class ReceivedCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val setCookies = response.headers("Set-Cookie")
        if (setCookies.isNotEmpty()) {
            // The final URL, so a redirect's cookies land under the host that set them.
            SessionCookieStore.save(response.request.url, setCookies)
        }
        return response
    }
}

/**
 * The process's cookie jar for the backend calls: Set-Cookie values parsed by OkHttp's Cookie, kept
 * in memory per name, domain and path. A cookie the server expires (Max-Age=0 or a past Expires)
 * is dropped, so a logout's cleared session cookie is not sent again.
 */
internal object SessionCookieStore {

    private val cookies = mutableListOf<Cookie>()

    @Synchronized
    fun save(url: HttpUrl, setCookies: List<String>) {
        val now = System.currentTimeMillis()
        for (header in setCookies) {
            val cookie = Cookie.parse(url, header) ?: continue
            cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            if (cookie.expiresAt > now) {
                cookies.add(cookie)
            }
        }
    }

    /**
     * The cookies that apply to url and have not expired, in the form of a Cookie header, or null.
     */
    @Synchronized
    fun cookieHeader(url: HttpUrl): String? {
        val now = System.currentTimeMillis()
        cookies.removeAll { it.expiresAt <= now }
        val matching = cookies.filter { it.matches(url) }
        if (matching.isEmpty()) return null
        return matching.joinToString("; ") { "${it.name}=${it.value}" }
    }
}

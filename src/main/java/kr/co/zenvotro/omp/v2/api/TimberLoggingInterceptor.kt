/*
 * Logs OkHttp traffic through Timber, but only for requests whose URL passes a filter check. A
 * passing request is logged with its headers, plus its body unless it is a GET; after the call the
 * status, timings and response body are logged. The response is then returned with a rebuilt body
 * so callers can still read it. Requests that fail the check pass through unchanged, with one line
 * noting the skip.
 */
package kr.co.zenvotro.omp.v2.api

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Timber API 로깅을 위한 LoggingInterceptor
 */
private const val TAG = "RetrofitV2"

class TimberLoggingInterceptor : Interceptor {

    /**
     * When true, every request is logged, whatever urlFilters holds.
     */
    var loggingAll = false
    /**
     * Each entry is matched as a case-insensitive substring of the full request URL.
     */
    private val urlFilters = HashSet<String>()

    @Suppress("PropertyName")
    var printResponseHeader = true

    /**
     * Writes the request body into an in-memory buffer and decodes it as UTF-8. A request with no
     * body gives an empty string, and any exception gives the fixed placeholder text.
     */
    private fun bodyToString(request: Request) = try {
        val copy = request.newBuilder().build()
        val buffer = Buffer()
        copy.body?.writeTo(buffer)
        buffer.readUtf8()
    } catch (e: Exception) {
        "did not work"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!checkLoggingAllowed(request.url.toString())) return chain.proceed(request)
        val t1 = System.nanoTime()
        if ("GET" == request.method) {
            Timber.tag(TAG).i("""-----> Sending request %s %s
                        [REQUEST HEADERS]
                        
                        %s
                        
                        [END]
                        """, request.url, request.method, request.headers)
        } else {
            Timber.tag(TAG).i("""-----> Sending request %s %s
                        [REQUEST HEADERS]
                        
                        %s
                        
                        [REQUEST BODY]
                        
                        %s
                        
                        [END]
                        """, request.url, request.method, request.headers, bodyToString(request))
        }
        // If proceed throws, the exception propagates and no response line is logged.
        val response = chain.proceed(request)
        val responseBody = response.body
        // bytes() consumes the one-shot body stream, so a new body is rebuilt from these bytes
        // before returning. The text logged is decoded with the body's charset (UTF-8 if none).
        val responseBytes = response.body?.bytes() ?: ByteArray(0)
        val responseString = String(responseBytes, responseBody?.contentType()?.charset() ?: Charsets.UTF_8)
        val t2 = System.nanoTime()
        // The duration covers the network call plus reading the whole body. The net figure uses
        // OkHttp's timestamps, so a request sent at 1000 and received at 1120 shows 120 ms.
        val duration = TimeUnit.NANOSECONDS.toMillis(t2 - t1)
        val responseDuration = response.receivedResponseAtMillis - response.sentRequestAtMillis
        if (printResponseHeader) Timber.tag(TAG).i("""<---- %s %s %dms (net: %dms)
                        [RESPONSE HEADERS]
                        
                        %s
                        
                        [RESPONSE BODY]
                        
                        %s
                        
                        [END]
                        """, response.code.toString(), response.request.url, duration, responseDuration, response.headers, responseString)
        else Timber.tag(TAG).i("""<---- %s %s %dms (net: %dms)
                        [RESPONSE BODY]
                        
                        %s
                        
                        [END]
                        """, response.code.toString(), response.request.url, duration, responseDuration, responseString)

        // The rebuilt body keeps the original content type and bytes.
        return response.newBuilder()
            .body(responseBytes.toResponseBody(responseBody?.contentType()))
            .build()
    }

    /**
     * Returns true if loggingAll is set or any filter matches; with no filters, nothing is logged.
     * For example, the filter "login" matches ".../api/Login" because case is ignored.
     */
    private fun checkLoggingAllowed(requestUrl: String): Boolean {
        if (loggingAll) return true
        if (urlFilters.isEmpty()) {
            Timber.tag(TAG).i("----> Sending request %s (empty logging filter)", requestUrl)
            return false
        }

        var matchCount = 0
        urlFilters.forEach {
            if (requestUrl.contains(it, true)) matchCount++
        }

        if (matchCount == 0) {
            Timber.tag(TAG).i("----> Sending request %s (filter not match)", requestUrl)
            return false
        }
        return true
    }

    /**
     * The set drops duplicates, and no method removes a filter once it is added.
     */
    fun addUrlFilter(url: String) {
        urlFilters.add(url)
    }
}

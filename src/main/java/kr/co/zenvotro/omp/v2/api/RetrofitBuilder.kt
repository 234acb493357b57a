/*
 * Builds shared Retrofit instances that return RxJava 2 types and decode JSON with Moshi. Every
 * request passes through cookie interceptors, a common-header interceptor and one shared logging
 * interceptor, whose URL filters addUrlFilter can extend at any time.
 */
package kr.co.zenvotro.omp.v2.api

import com.sendbird.syncmanager.utils.PreferenceUtils
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kr.co.zenvotro.omp.data.AddCookiesInterceptor
import kr.co.zenvotro.omp.data.ReceivedCookiesInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

private const val TAG = "RetrofitV2"

object RetrofitBuilder {
    /**
     * Both Retrofit instances share this one interceptor, so filters added later apply to each;
     * response headers are not logged, and URL filtering is active.
     */
    private val loggingInterceptor = TimberLoggingInterceptor().apply {
        printResponseHeader = false
        loggingAll = false
    }

    /**
     * The server URL is read once, on first access; later changes to the stored URL do not affect
     * this instance.
     */
    val retrofit: Retrofit by lazy {
        getDefaultRetrofitBuilder(PreferenceUtils.getServerUrl()).build() }
    val retrofitTest: Retrofit by lazy {
        getDefaultRetrofitBuilder("http://jsonplaceholder.typicode.com/").build() }

    private fun getDefaultRetrofitBuilder(url: String): Retrofit.Builder {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        val client = getHttpClientBuilder().build()
        // Scalars is registered before Moshi, and Retrofit uses the first converter that accepts a
        // type, so String and primitive bodies skip JSON parsing.
        return Retrofit.Builder()
            .baseUrl(url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client)
    }

    /**
     * Interceptors run in the order added, so the logger, being last, sees the request after the
     * earlier interceptors have changed it.
     */
    private fun getHttpClientBuilder() =
        OkHttpClient.Builder()
            .addInterceptor(ReceivedCookiesInterceptor())
            .addInterceptor(AddCookiesInterceptor())
            .addInterceptor(getCommonHeaderInterceptor())
            .addInterceptor(loggingInterceptor)

    private fun getCommonHeaderInterceptor() = Interceptor { chain ->
        chain.proceed(chain.request().newBuilder().apply {
            header("Accept", "application/json")
            header("Content-type", "application/json")
            header("Charset", "UTF-8")
            header("x-requested-with", "XMLHttpRequest")
        }.build())
    }

    fun addUrlFilter(url: String) {
        loggingInterceptor.addUrlFilter(url)
    }
}

package kr.co.zenvotro.omp.view

import android.widget.Toast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import java.io.File
import java.io.IOException
import java.net.URLDecoder

/**
 * Downloads a file from the backend with the user's session (the session cookie, user id and server
 * token) into the app's cache, and hands it to the callback on the UI thread. A refused or failed
 * download shows the server's message as a toast and calls nothing.
 */
class DownloadManager {

    private interface DownloadApi {
        @Streaming
        @GET("/api/fileDownload")
        fun download(@Query("file_path") path: String, @Query("org_file_name") orgName: String,
                     @Query("sys_file_name") sysName: String, @Query("LOGIN_ID") userId: String,
                     @Query("MOBILE_TOCKEN") token: String): Single<Response<ResponseBody>>

        @Streaming
        @GET("/api/excelDownload")
        fun downloadExcel(@Query("LOGIN_ID") userId: String, @Query("MOBILE_TOCKEN") token: String): Single<Response<ResponseBody>>
    }

    private val api by lazy { RetrofitBuilder.retrofit.create(DownloadApi::class.java) }

    /**
     * A file the server keeps under path and sysName, saved under its original name orgName.
     */
    fun download(path: String, orgName: String, sysName: String, userId: String, token: String, callback: (File) -> Unit) {
        save(api.download(path, orgName, sysName, userId, token), orgName, callback)
    }

    /**
     * The user's Excel export, saved under the name the server gives it.
     */
    fun downloadExcel(userId: String, token: String, callback: (File) -> Unit) {
        save(api.downloadExcel(userId, token), null, callback)
    }

    private fun save(call: Single<Response<ResponseBody>>, name: String?, callback: (File) -> Unit) {
        val context = BaseApplication.getAppContext()
        call.map { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                throw IOException(runCatching { JSONObject(response.errorBody()!!.string()).getString("rMsg") }
                    .getOrDefault("HTTP ${response.code()}"))
            }
            // Only the last part of a name is used, so a name can't leave the download folder.
            val dir = File(context.cacheDir, "download").apply { mkdirs() }
            val file = File(dir, File(name ?: fileName(response)).name)
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(it) }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
    }

    /**
     * The file name of a Content-Disposition header (filename*=UTF-8''… or filename="…"), else the
     * last segment of the URL.
     */
    private fun fileName(response: Response<ResponseBody>): String {
        val disposition = response.headers()["Content-Disposition"] ?: ""
        Regex("filename\\*=UTF-8''([^;]+)", RegexOption.IGNORE_CASE).find(disposition)?.let {
            return URLDecoder.decode(it.groupValues[1].trim(), "UTF-8")
        }
        Regex("filename=\"?([^\";]+)", RegexOption.IGNORE_CASE).find(disposition)?.let {
            return it.groupValues[1].trim()
        }
        return response.raw().request.url.pathSegments.last()
    }
}

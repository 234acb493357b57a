/*
 * Parses the file_path, org_file_name and sys_file_name fields from a JSON argument. It starts a
 * download with the stored login user ID and server token, using FileDownloadOpen as the file
 * callback. It then shows a short toast.
 */
package kr.co.zenvotro.omp

import android.widget.Toast

import org.json.JSONObject

import kr.co.zenvotro.omp.view.DownloadManager

class FileDownloadRunnable(
    private val arg: String,
    private val fragment: WebFragment,
) : Runnable {
    override fun run() {
        val json = JSONObject(arg)
        // getString throws JSONException when a key is missing, so all three fields must be
        // present before any download starts.
        val filePath = json.getString("file_path")
        val orgFileName = json.getString("org_file_name")
        val sysFileName = json.getString("sys_file_name")
        DownloadManager().download(
            filePath,
            orgFileName,
            sysFileName,
            BaseApplication.getInstance().getLocalLoginData().userId,
            BaseApplication.getInstance().getLocalLoginData().serverToken,
            FileDownloadOpen(fragment)
        )
        // The toast is shown only after the download call returns, and it needs a non-null
        // lifecycleActivity.
        Toast.makeText(fragment.lifecycleActivity!!.applicationContext, "downloading file...", Toast.LENGTH_SHORT).show()
    }
}

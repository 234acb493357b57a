/*
 * Opens a downloaded file in an external viewer. The file is exposed through a content URI from
 * the app's FileProvider, and the MIME type is guessed from that URI. If no app can handle the
 * view intent, a dialog offers a market search keyed on the file's extension. Any other failure is
 * only logged.
 */
package kr.co.zenvotro.omp

import android.content.ActivityNotFoundException
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.view.ViewUtils
import kr.co.zenvotro.omp.view.WebUtil

class ExcelDownloadOpen(
    private val fragment: WebFragment,
) : (File) -> Unit {
    override fun invoke(file: File) {
        try {
            // FileProvider throws IllegalArgumentException when the file lies outside the
            // provider's configured paths. The generic catch below logs that case instead of
            // showing a dialog.
            val uri = FileProvider.getUriForFile(
                fragment.lifecycleActivity!!.applicationContext,
                "kr.co.zenvotro.omp.fileProvider",
                file
            )
            val mime = WebUtil.getMimeType(uri.toString())
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, mime)
            // The grant flags let the receiving viewer read and write the content URI, which it
            // could not otherwise access.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            fragment.startActivity(intent)
        } catch (ne: ActivityNotFoundException) {
            // no viewer installed: offer a market search for the file extension
            val searchWord = file.name.substring(file.name.lastIndexOf(".") + 1, file.name.length)
            // The search word is taken after the last dot, so report.xlsx gives xlsx. With no dot,
            // lastIndexOf returns -1, so the whole name becomes the search word.
            ViewUtils.alertCustomDialog(
                fragment.lifecycleActivity!!,
                R.string.web_not_form_file_contents.toResString(),
                null,
                R.string.search.toResString(),
                ExcelDownloadDismiss,
                ExcelDownloadSearchMarket(fragment, searchWord)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Opens a downloaded file in whichever installed app can view it. The file is turned into a
 * content URI through the app's FileProvider, and the MIME type is looked up from that URI string.
 * An ACTION_VIEW intent that grants read and write access to the URI is then started from the
 * fragment. If no app handles the intent, an alert offers a market search; any other failure is
 * only printed.
 */
package kr.co.zenvotro.omp.v2.main

import android.content.ActivityNotFoundException
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.v2.util.showCustomAlert
import kr.co.zenvotro.omp.v2.util.startMarketSearch
import kr.co.zenvotro.omp.view.WebUtil

class ExcelDownloadFileOpener(private val webFragment: WebV2Fragment) : (File) -> Unit {
    override fun invoke(file: File) {
        try {
            val fileUri = FileProvider.getUriForFile(
                    webFragment.requireActivity().applicationContext,
                    "kr.co.zenvotro.omp.fileProvider",
                    file)
            val mimeType: String = WebUtil.getMimeType(fileUri.toString())
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileUri, mimeType)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            }
            webFragment.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No viewer installed: offer a market search for the file extension
            val ext = file.name.substring(file.name.lastIndexOf(".") + 1, file.name.length)
            // For report.xlsx the search term is xlsx; a name with no dot gives the whole name,
            // since lastIndexOf returns -1.
            showCustomAlert(webFragment.requireActivity(), R.string.web_not_form_file_contents.toResString(), confirmTitle = R.string.search.toResString(),
                    confirmHandler = {
                        startMarketSearch(webFragment.requireActivity(), ext)
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

package kr.co.zenvotro.omp.view

import android.webkit.MimeTypeMap

object WebUtil {
    /**
     * The MIME type of a file URL or content URI by its extension ("…/report.pdf" gives
     * "application/pdf"), or the wildcard type when the extension is unknown.
     */
    fun getMimeType(url: String): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }
}

package kr.co.zenvotro.omp

import android.widget.Toast

import kr.co.zenvotro.omp.view.DownloadManager

class ExcelDownloadRunnable(
    private val fragment: WebFragment,
) : Runnable {
    override fun run() {
        // Credentials come from the stored login data, and ExcelDownloadOpen is the file callback.
        DownloadManager().downloadExcel(
            BaseApplication.getInstance().getLocalLoginData().userId,
            BaseApplication.getInstance().getLocalLoginData().serverToken,
            ExcelDownloadOpen(fragment)
        )
        // Needs an attached fragment, or lifecycleActivity!! throws.
        Toast.makeText(fragment.lifecycleActivity!!.applicationContext, "downloading file...", Toast.LENGTH_SHORT).show()
    }
}

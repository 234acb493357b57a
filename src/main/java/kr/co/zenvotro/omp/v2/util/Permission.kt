/*
 * Reports whether the app may write to shared external storage.
 */
package kr.co.zenvotro.omp.v2.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

fun checkWriteExternalStoragePermission(context: Context): Boolean {
    // Below Android 10 (Q) the runtime grant is checked; from Q on the function returns true
    // without checking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }
    return true
}

/*
 * Checks the server session each time a subclass screen resumes while AppState reports a logged-in
 * user. The check fetches the unread alarm count for the current user on an IO thread. Only the
 * response's session-expired flag is read, on the main thread, and when it is set this activity is
 * passed to processSessionExpired.
 */
package kr.co.zenvotro.omp.v2.main

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.v2.api.processSessionExpired
import kr.co.zenvotro.omp.v2.api.alarm.AlarmFetchr

abstract class BaseSessionActivity : AppCompatActivity() {
    private val sessionDisposal = CompositeDisposable()

    override fun onResume() {
        super.onResume()

        if (AppState.isLoggedIn) {
            checkSession()
        }
    }

    private fun checkSession() {
        sessionDisposal.add(
            AlarmFetchr.getAlarmCountNotReadingYet(BaseApplication.getInstance().localLoginData.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSessionExpired) {
                        processSessionExpired(this)
                    }
                }, { it.printStackTrace() })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears rather than disposes, so pending checks are cancelled and the container stays
        // usable.
        sessionDisposal.clear()
    }
}

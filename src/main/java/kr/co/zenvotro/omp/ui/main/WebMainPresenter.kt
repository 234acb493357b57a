/*
 * Presenter of the v1 home screen. After initViewModel, it asks the alarm view model for the
 * unread count and the login view model to log out, both on the io scheduler. initViewModel must
 * run first, because both calls read lateinit view models. detachView clears only the count
 * request's subscription; the logout subscription is not added to it.
 */
package kr.co.zenvotro.omp.ui.main

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.viewmodel.AlarmViewModel
import kr.co.zenvotro.omp.data.viewmodel.LoginViewModel
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.ui.main.contract.WebMainContract
import kr.co.zenvotro.omp.util.LogUtil

class WebMainPresenter(private val view: WebMainContract.View) : WebMainContract.Presenter {
    internal val tag = javaClass.simpleName
    private val disposable = CompositeDisposable()
    private lateinit var alarmViewModel: AlarmViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun initViewModel(viewModelFactory: ViewModelFactory) {
        // The view must be an AppCompatActivity or the cast throws. Both view models come from
        // that activity's store.
        alarmViewModel = ViewModelProviders.of(view as AppCompatActivity, viewModelFactory).get(AlarmViewModel::class.java)
        loginViewModel = ViewModelProviders.of(view as AppCompatActivity, viewModelFactory).get(LoginViewModel::class.java)
    }

    /**
     * This is read on each call, so a login or logout since creation is seen. An empty value means
     * logged out.
     */
    private val userId: String
        get() = BaseApplication.getInstance().localLoginData.userId

    /** The unread-alarm count for the badge; nothing while logged out. */
    override fun searchAlarm() {
        if (userId.isEmpty()) return
        disposable.add(alarmViewModel.searchNotReadCount(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ alarm ->
                if (alarm.rCode == NetworkType.SUCCESS.type) view.setAlarmCount(alarm)
            }, { t -> t.printStackTrace() }))
    }

    /** Ends the server session, with no screen to show the result on. */
    override fun logOut() {
        if (userId.isEmpty()) return
        loginViewModel.logout(userId)
            .subscribeOn(Schedulers.io())
            .subscribe({ LogUtil.d(tag, "logout : ${it.rCode}") }, { t -> t.printStackTrace() })
    }

    override fun detachView() {
        disposable.clear()
    }
}

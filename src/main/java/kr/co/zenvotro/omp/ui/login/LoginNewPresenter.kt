/*
 * Runs the login screen's network work: it signs a user in, saves the returned session on the
 * device, registers the device's push token with the app server and with SendBird, and then opens
 * the home screen. It also sends the sign-info change request and opens a web page when that
 * succeeds. The view must be both an AppCompatActivity and a Context, because the activity and
 * context getters cast it to each. initViewModel must run before login or userInfoModify, since
 * both view-model fields are lateinit. Each request runs on the io scheduler, delivers its result
 * on the main thread, and is held in one CompositeDisposable that detachView clears.
 */
package kr.co.zenvotro.omp.ui.login

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.sendbird.android.SendBird
import com.sendbird.syncmanager.utils.PreferenceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.local.LocalLoginData
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.data.viewmodel.ChatViewModel
import kr.co.zenvotro.omp.data.viewmodel.LoginViewModel
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.exception.LoginException
import kr.co.zenvotro.omp.extension.getEmailtoDomain
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.keystore.EncryptionUtils
import kr.co.zenvotro.omp.ui.login.contract.LoginNewContract
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.util.LogUtil
import kr.co.zenvotro.omp.v2.main.AppState
import kr.co.zenvotro.omp.view.ViewUtils

/**
 * Every UI call goes through view?., so a null view skips progress, dialogs and navigation
 * callbacks that are made directly on the view.
 */
class LoginNewPresenter(val view: LoginNewContract.View?) : LoginNewContract.Presenter {

    internal val tag = javaClass.simpleName
    /**
     * clear() disposes the held subscriptions but keeps the container usable, so requests can
     * still be added after detachView.
     */
    private val disposable = CompositeDisposable()
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var chatViewModel: ChatViewModel

    /**
     * The getters cast the view again on each access instead of keeping a separate reference.
     */
    private val activity: AppCompatActivity
        get() = view as AppCompatActivity

    private val context: Context
        get() = view as Context

    override fun initViewModel(viewModelFactory: ViewModelFactory) {
        // Both view models are scoped to the activity through the same factory, so they live as
        // long as that activity's ViewModelStore.
        chatViewModel = ViewModelProviders.of(activity, viewModelFactory).get(ChatViewModel::class.java)
        loginViewModel = ViewModelProviders.of(activity, viewModelFactory).get(LoginViewModel::class.java)
    }

    override fun detachView() {
        disposable.clear()
    }

    /**
     * Shows progress, sends the credentials, and on success stores the session and auto-login data
     * before push registration leads to the home screen. On a failure code it picks a dialog or
     * route from the error type.
     */
    override fun login(clntNo: String, password: String, isAutoLogin: Boolean, privateKey: String, encCertiData: String) {
        view?.showProgress(true)

        disposable.add(
                loginViewModel.login(clntNo, password, privateKey, encCertiData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            Log.d("LOGIN_NEW", "reponse received")
                            Log.d("LOGIN_NEW", "${response.rCode}")
                            view?.showProgress(false)
                            // Only a result code equal to NetworkType.SUCCESS.type counts as
                            // success; any other value, including null, takes the error branch.
                            if (response.rCode == NetworkType.SUCCESS.type) {
                                LogUtil.d(tag, "loginCertify : success")

                                val gson = Gson()
                                // Null response fields become empty strings, so LocalLoginData
                                // never holds null. It is placed on the application singleton and
                                // then serialized for storage.
                                val data = LocalLoginData()
                                data.userId = response.CLNT_NO ?: ""
                                data.userName = response.CNLT_NM ?: ""
                                data.serverToken = response.MOBILE_TOCKEN ?: ""
                                data.verificationRole = response.s_VERIFICATION_ROLE ?: ""
                                BaseApplication.getInstance().localLoginData = data
                                val json: String = gson.toJson(data)
                                KosSharedPreferences(context).setBoolean("key.pref.login.autologin", isAutoLogin)
                                // The client number is encrypted under a fixed alias, but the
                                // session JSON on the next line uses a key derived from the client
                                // number's domain. Reading that JSON back therefore needs the same
                                // client number.
                                KosSharedPreferences(context).setString("key.pref.login.email", EncryptionUtils.encrypt(context, clntNo, "zenvoTroLoginAlias"))
                                KosSharedPreferences(context).setString("key.pref.login.info", EncryptionUtils.encrypt(context, json, clntNo.getEmailtoDomain()))


                                // With auto-login on, only a non-empty private key or certificate
                                // value from the response is stored. An empty one leaves any value
                                // saved earlier unchanged. With auto-login off, clearAutoLogin
                                // removes the saved auto-login state.
                                if (isAutoLogin) {
                                    if (response.privateKey.isNullOrEmpty() != true) {
                                        KosSharedPreferences(context).setString("key.pref.login.privatekey",
                                                EncryptionUtils.encrypt(context, response.privateKey
                                                        ?: "", clntNo.getEmailtoDomain()))
                                    }
                                    if (response.encCertiData.isNullOrEmpty() != true) {
                                        KosSharedPreferences(context).setString("key.pref.login.enccertidata",
                                                EncryptionUtils.encrypt(context, response.encCertiData
                                                        ?: "", clntNo.getEmailtoDomain()))
                                    }
                                } else {
                                    KosSharedPreferences(context).clearAutoLogin()
                                }


                                // Navigation to the home screen is reached only through this
                                // success listener and the callback passed to registToken.
                                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result ->
                                    LogUtil.d(tag, "firebase token : " + result.token)
                                    Preference.setPushToken(activity, result.token)

                                    // registToken runs its callback after both a successful and a
                                    // failed server registration, so the home screen still opens
                                    // when the app server rejects the token.
                                    registToken(response.CLNT_NO, result.token) {
                                        LogUtil.d(tag, "registerPushTokenForCurrentUser : " + result.token)
                                        // The SendBird result is only logged and is not awaited.
                                        // The login flags and navigation below run right away,
                                        // whether this call is pending, succeeds or fails.
                                        SendBird.registerPushTokenForCurrentUser(result.token) { status, e ->
                                            if (e != null) { // Error!
                                                e.printStackTrace()
                                                return@registerPushTokenForCurrentUser
                                            }
                                            if (status == SendBird.PushTokenRegistrationStatus.PENDING) {
                                                LogUtil.d(tag, "Connection required to register push token.")
                                            } else {
                                                LogUtil.d(tag, "registerPushTokenForCurrentUser success.")
                                            }
                                        }
                                        // Both flags are set before the home activity starts, so
                                        // the new screen sees the logged-in state.
                                        PreferenceUtils.setConnected(true)
                                        AppState.setLoggedIn(true)

                                        /**
                                         * 홈화면 이동
                                         */
                                        ActivityUtil.startClearHomeActivity(activity)
                                    }
                                }
                            } else {
                                // 로그인 오류 체크
                                val errType = LoginException(response.rMsg
                                        ?: "", response.rCode ?: "").code
                                // LoginException turns the message and code into one error type.
                                // Matched types show the server message and then route to service
                                // sign-up or password recovery. ERR_ID_WITHOUT_AUTH_INFO only
                                // shows the dialog, and unmatched types go to showErrorMsg.
                                if (errType == LoginException.LoginErrType.ERR_SERVICE_SIGN.type) {
                                    ViewUtils.alertDialog(context, response?.rMsg) {
                                        view?.startServiceSign()
                                    }
                                } else if (errType == LoginException.LoginErrType.ERR_PASSWORD_CONFIRM_FAIL.type) {
                                    // Two buttons: the password-find label opens password
                                    // recovery, and the confirm label runs an empty action, so it
                                    // only closes the dialog.
                                    ViewUtils.alertCustomDialog(context, response?.rMsg,
                                            toResString(R.string.login_password_find), toResString(R.string.confirm), {
                                        view?.startPasswordFind()
                                    },{})
                                } else if (errType == LoginException.LoginErrType.ERR_PASSWORD_COUNT_EXCEED.type) {
                                    ViewUtils.alertDialog(context, response?.rMsg) {
                                        view?.startPasswordFind()
                                    }
                                } else if (errType == LoginException.LoginErrType.ERR_ID_WITHOUT_AUTH_INFO.type) {
                                    ViewUtils.alertDialog(context, response?.rMsg) {
                                    }
                                } else {
                                    view?.showErrorMsg(response?.rCode, response?.rMsg)
                                }
                            }
                        }, { e ->
                            view?.showProgress(false)
                            e.printStackTrace()
                            view?.alertDialog(toResString(R.string.network_error_contents))
                        })
        )
    }

    /**
     * Sends the user id (empty if null) and the device token with two flags read from preferences.
     * A flag is true only when the stored value equals "Y", so "N" or null gives false. The
     * listener runs on both outcomes so the caller can continue.
     */
    private fun registToken(userId: String?, deviceToken: String, listener: Runnable?) {
        disposable.add(
                chatViewModel.registPushToken(userId ?: "", deviceToken, (Preference.getPushYn(context) == "Y"), (Preference.getAdYn(context) == "Y"))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            if ("0000" == response.rCode) { // 통신 성공, 업무 처리 성공
                                // The result code only controls this log line; any other code
                                // still runs the listener and hides progress.
                                LogUtil.d(tag, "registPushToken : success")
                            }

                            // The callback runs before progress is hidden. In login this is where
                            // the home activity is started.
                            if (listener != null) {
                                listener?.run()
                            }

                            view?.showProgress(false)
                        }, { e ->
                            e.printStackTrace()
                            view?.showProgress(false)

                            // The error path also runs the listener, so a failed token
                            // registration does not stop the login flow.
                            if (listener != null) {
                                listener?.run()
                            }
                        })
        )
    }

    /**
     * Sends the certification type, signed data and op code. On success it opens the sign-info
     * change web page and passes the same three values as parameters named CERTI_MTHD_TP, signData
     * and opCode.
     */
    override fun userInfoModify(certiType: String, signData: String, opCode: String) {
        view?.showProgress(true)

        disposable.add(
                loginViewModel.userInfoModify(certiType, signData, opCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            view?.showProgress(false)
                            if (response.rCode == NetworkType.SUCCESS.type) {
                                LogUtil.d(tag, "userInfoModify : success")
                                ActivityUtil.startWebActivity(activity,
                                        toResString(R.string.login_signinfo_modify),
                                        Constants.URL_SIGNINFO_MODIFY,
                                        true,
                                        HashMap<String, String>().apply {
                                            put("CERTI_MTHD_TP", certiType)
                                            put("signData", signData)
                                            put("opCode", opCode)
                                        }
                                )
                            } else {
                                val errType = LoginException(response.rMsg
                                        ?: "", response.rCode ?: "").code
                                // Uses its own set of error types: ERR_UPDATE_AUTH_INFO passes the
                                // message (empty if null) to showAuthInfoUpdate instead of showing
                                // a dialog, and ERR_PASSWORD_FIND_MOVE leads to password recovery
                                // after the dialog.
                                if (errType == LoginException.LoginErrType.ERR_SERVICE_SIGN.type) {
                                    ViewUtils.alertDialog(context, response?.rMsg) {
                                        view?.startServiceSign()
                                    }
                                } else if (errType == LoginException.LoginErrType.ERR_UPDATE_AUTH_INFO.type) {
                                    view?.showAuthInfoUpdate(response.rMsg ?: "")
                                } else if (errType == LoginException.LoginErrType.ERR_PASSWORD_FIND_MOVE.type) {
                                    ViewUtils.alertDialog(context, response?.rMsg) {
                                        view?.startPasswordFind()
                                    }
                                } else {
                                    view?.showErrorMsg(response?.rCode, response?.rMsg)
                                }
                            }
                        }, { e ->
                            view?.showProgress(false)
                            e.printStackTrace()
                            view?.alertDialog(toResString(R.string.network_error_contents))
                        })
        )
    }
}

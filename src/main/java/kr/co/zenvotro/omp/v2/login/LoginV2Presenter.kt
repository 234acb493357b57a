/*
 * Handles the login screen and the sign-info change flow. Each request runs on the io scheduler
 * and is handled on the main thread, and every subscription goes into one CompositeDisposable that
 * detachView clears. A successful login caches the user record on the application singleton,
 * stores the id, the record and any returned key data encrypted in shared preferences, then gets
 * the Firebase token, registers it with the server and SendBird, sets the logged-in flags and
 * notifies the view. Failed responses are mapped through LoginException codes to alerts or view
 * navigation.
 */
package kr.co.zenvotro.omp.v2.login

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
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
import kr.co.zenvotro.omp.data.local.LocalLoginData
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.exception.LoginException
import kr.co.zenvotro.omp.extension.getEmailtoDomain
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.keystore.EncryptionUtils
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.util.LogUtil
import kr.co.zenvotro.omp.v2.api.chat.ChatFetchr
import kr.co.zenvotro.omp.v2.api.isResponseSuccessful
import kr.co.zenvotro.omp.v2.api.login.LoginFetchr
import kr.co.zenvotro.omp.v2.login.contract.LoginV2Contract
import kr.co.zenvotro.omp.v2.main.AppState
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.showCustomAlert
import kr.co.zenvotro.omp.v2.util.showUnknownErrorAlert
import kr.co.zenvotro.omp.v2.util.startWebActivity
import timber.log.Timber

/**
 * Log tag for the LogUtil calls on the login success path.
 */
private const val TAG = "V2_TAG"

class LoginV2Presenter(private val view: LoginV2Contract.View?) : LoginV2Contract.Presenter {

    /**
     * Holds every subscription made by this presenter, so one clear call stops all pending
     * callbacks.
     */
    private val disposable = CompositeDisposable()

    /**
     * Casts the view on every access, so the view must be an activity. A null view or a
     * non-Context view makes the cast throw.
     */
    private val context
        get() = view as Context

    private val activity
        get() = view as AppCompatActivity

    /**
     * Uses clear, not dispose, so the container stays usable and a later call on the same
     * presenter can still add subscriptions.
     */
    override fun detachView() {
        disposable.clear()
    }

    override fun login(
        clntNo: String,
        password: String,
        isAutoLogin: Boolean,
        privateKey: String,
        encCertiData: String,
        isAfterSessionExpired: Boolean
    ) {
        // The progress bar is hidden again in each failure branch and in the error callback.
        view?.showProgressBar(true)

        disposable.add(
            LoginFetchr.login(clntNo, password, privateKey, encCertiData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        val responseCode = response.rCode
                        // A null rCode is passed as an empty string so the check gets a non-null
                        // argument.
                        if (isResponseSuccessful(responseCode ?: "")) {
                            val gson = Gson()
                            // Null response fields become empty strings, so the cached record
                            // holds no nulls in these four fields.
                            val localLoginData = LocalLoginData().apply {
                                userId = response.CLNT_NO ?: ""
                                userName = response.CNLT_NM ?: ""
                                serverToken = response.MOBILE_TOCKEN ?: ""
                                verificationRole = response.s_VERIFICATION_ROLE ?: ""
                            }
                            // Serialized before caching; this JSON is the copy written encrypted
                            // under key.pref.login.info below.
                            val localDataJson = gson.toJson(localLoginData)
                            // The in-memory session record lives on the application singleton,
                            // alongside the persisted encrypted copy.
                            BaseApplication.getInstance().localLoginData = localLoginData

                            // The auto-login flag is stored unencrypted.
                            KosSharedPreferences(context).setBoolean("key.pref.login.autologin", isAutoLogin)
                            // Only the id is encrypted with the fixed alias. The user record,
                            // private key and certificate data all pass clntNo.getEmailtoDomain()
                            // as their alias argument.
                            KosSharedPreferences(context).setString(
                                "key.pref.login.email",
                                EncryptionUtils.encrypt(context, clntNo, "zenvoTroLoginAlias"))

                            KosSharedPreferences(context).setString(
                                "key.pref.login.info",
                                EncryptionUtils.encrypt(context, localDataJson, clntNo.getEmailtoDomain()))

                            // Written only when the server returns a non-empty key. A null or
                            // empty value leaves any earlier stored value in place.
                            response.privateKey?.let { privateKey ->
                                if (privateKey.isNotEmpty()) {
                                    KosSharedPreferences(context).setString(
                                        "key.pref.login.privatekey",
                                        EncryptionUtils.encrypt(context, privateKey, clntNo.getEmailtoDomain()))
                                }
                            }

                            // Same rule as the private key: only a non-empty value overwrites the
                            // stored certificate data.
                            response.encCertiData?.let { certiData ->
                                if (certiData.isNotEmpty()) {
                                    KosSharedPreferences(context).setString(
                                        "key.pref.login.enccertidata",
                                        EncryptionUtils.encrypt(context, certiData, clntNo.getEmailtoDomain()))
                                }
                            }

                            // firebase init   //
                            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result ->
                                LogUtil.d(TAG, "firebase token : ${result.token}")
                                // The token is saved locally before the server registration,
                                // whether or not that registration succeeds.
                                Preference.setPushToken(activity, result.token)
                                // registerToken invokes this handler from both its success and
                                // error callbacks, so SendBird registration and login completion
                                // go ahead even if the server call fails.
                                registerToken(response.CLNT_NO, result.token) {
                                    LogUtil.d(TAG, "registerPushTokenForCurrentUser : ${result.token}")
                                    // The SendBird call is asynchronous. The flags and
                                    // onLoginSuccess below run as soon as it is started, not when
                                    // its callback fires.
                                    SendBird.registerPushTokenForCurrentUser(result.token) { status, e ->
                                        if (e != null) {    // Error.
                                            // Only hides the progress bar; the login completion
                                            // below has already run by the time this callback
                                            // returns.
                                            e.printStackTrace()
                                            view?.showProgressBar(false)
                                            return@registerPushTokenForCurrentUser
                                        }
                                        // PENDING is only logged; no retry is made here.
                                        if (status == SendBird.PushTokenRegistrationStatus.PENDING) {
                                            LogUtil.d(TAG, "Connection required to register push token.")
                                        } else {
                                            LogUtil.d(TAG, "registerPushTokenForCurrentUser success.")
                                        }
                                    }
                                    // Both flags are set before onLoginSuccess, so they are
                                    // already true when the view reacts.
                                    PreferenceUtils.setConnected(true)
                                    AppState.setLoggedIn(true)
                                    view?.onLoginSuccess()
                                }
                            }
                        } else {
                            view?.showProgressBar(false)
                            // LoginException turns the message and code into an error type. The
                            // subject-less when checks the branches top to bottom, and the first
                            // match wins.
                            val errCode = LoginException(response.rMsg ?: "", responseCode ?: "").code
                            when {
                                errCode == LoginException.LoginErrType.ERR_SERVICE_SIGN.type -> {
                                    // The server message is preferred; the resource text is used
                                    // only when rMsg is null. Dismissing the alert sends the user
                                    // to service sign-up.
                                    showAlert(context, response.rMsg ?: R.string.login_cannot_find_id.toResString()) {
                                        view?.startServiceSignUp()
                                    }
                                }
                                errCode == LoginException.LoginErrType.ERR_PASSWORD_CONFIRM_FAIL.type -> {
                                    // Two-button alert: the find-password action opens password
                                    // recovery, and the no button gets a null confirmHandler.
                                    showCustomAlert(context,
                                        response.rMsg ?: R.string.login_password_failed.toResString(),
                                        R.string.login_password_find.toResString(),
                                        R.string.no.toResString(),
                                        actionHandler = {
                                            view?.startFindingPassword()
                                        }, confirmHandler = null)
                                }
                                // After too many wrong passwords, dismissing the alert goes
                                // straight to password recovery.
                                errCode == LoginException.LoginErrType.ERR_PASSWORD_COUNT_EXCEED.type -> {
                                    showAlert(context, response.rMsg ?: R.string.login_consecutive_password_failed.toResString()) {
                                        view?.startFindingPassword()
                                    }
                                }
                                errCode == LoginException.LoginErrType.ERR_ID_WITHOUT_AUTH_INFO.type -> {
                                    // An alert with no follow-up action.
                                    showAlert(context, response.rMsg ?: R.string.login_cannot_confirm_account.toResString())
                                }
                                else -> {
                                    // Any other code passes the raw rMsg, which may be null.
                                    showUnknownErrorAlert(context, response.rMsg)
                                }
                            }
                        }
                    },
                    { throwable ->
                        view?.showProgressBar(false)
                        // A stream failure such as a network error hides progress and shows the
                        // generic network alert, with no per-code handling.
                        throwable.printStackTrace()
                        showAlert(context, R.string.network_error_contents.toResString())
                    }
                ))
    }

    /**
     * Sends the device token with push and ad consent as booleans. Each consent is true only when
     * Preference returns exactly "Y"; any other value, including null, sends false. A null userId
     * is sent as an empty string.
     */
    private fun registerToken(userId: String?, deviceToken: String, completeHandler: (() -> Unit)?) {
        disposable.add(
            ChatFetchr.registPushToken(
                userId ?: "",
                deviceToken,
                Preference.getPushYn(context) == "Y",
                Preference.getAdYn(context) == "Y"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.rCode == NetworkType.SUCCESS.type) {
                            // A non-success rCode is not treated as an error; it only skips this
                            // log line.
                            Timber.d("registPushToken : success")
                        }
                        // Called on both success and error so that the login flow waiting on it
                        // always continues.
                        completeHandler?.invoke()
                    }, { throwable ->
                        throwable.printStackTrace()
                        // The progress bar is hidden here but completeHandler still runs, so login
                        // still finishes.
                        view?.showProgressBar(false)
                        completeHandler?.invoke()
                    }))
    }

    /**
     * Verifies the signed data with the server, then opens the sign-info change web page with the
     * same inputs.
     */
    override fun userInfoModify(certiType: String, signData: String, opcode: String) {
        view?.showProgressBar(true)

        disposable.add(
            LoginFetchr.userInfoModify(certiType, signData, opcode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        view?.showProgressBar(false)
                        // This compares against NetworkType.SUCCESS directly, while login uses
                        // isResponseSuccessful.
                        if (response.rCode == NetworkType.SUCCESS.type) {
                            // The three inputs are forwarded unchanged under fixed key names in
                            // the parameter map.
                            startWebActivity(activity, R.string.login_signinfo_modify.toResString(),
                                Constants.URL_SIGNINFO_MODIFY, false,
                                hashMapOf<String, String>().apply {
                                    put("CERTI_MTHD_TP", certiType)
                                    put("signData", signData)
                                    put("opCode", opcode)
                                })
                        } else {
                            // The same mapping as in login, but a null rCode is passed as an empty
                            // string here too.
                            val errCode = LoginException(response.rMsg ?: "", response.rCode ?: "").code
                            when {
                                errCode == LoginException.LoginErrType.ERR_SERVICE_SIGN.type -> {
                                    showAlert(context, response.rMsg ?: R.string.login_cannot_find_id.toResString()) {
                                        view?.startServiceSignUp()
                                    }
                                }
                                // The view gets the message, or an empty string when rMsg is null,
                                // and decides how to show the auth-info update.
                                errCode == LoginException.LoginErrType.ERR_UPDATE_AUTH_INFO.type ->
                                    view?.showAuthInfoUpdate(response.rMsg ?: "")
                                // Dismissing this alert opens password recovery, like the
                                // password-count branch in login.
                                errCode == LoginException.LoginErrType.ERR_PASSWORD_FIND_MOVE.type ->
                                    showAlert(context, response.rMsg ?: R.string.login_general_password_failed.toResString()) {
                                        view?.startFindingPassword()
                                    }
                                else -> {
                                    // Unmatched codes fall back to the generic error alert with
                                    // the raw message.
                                    showUnknownErrorAlert(context, response.rMsg)
                                }
                            }
                        }
                    },
                    { throwable ->
                        view?.showProgressBar(false)
                        throwable.printStackTrace()
                        // Same network alert as the login error callback.
                        showAlert(context, R.string.network_error_contents.toResString())
                    }
                ))
    }
}

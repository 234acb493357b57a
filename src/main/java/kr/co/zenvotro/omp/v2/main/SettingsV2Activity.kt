/*
 * Shows the settings screen: the installed version compared with the server's version, push and
 * marketing consent switches, and links to simple login and service termination. onCreate wires
 * the listeners and then requestInfo starts two requests. One decides whether the update button or
 * the up-to-date message is shown. The other loads the server's consent flags into both switches
 * and into Preference. Each switch click reads both flags from Preference and sends them with
 * registToken, changing only its own flag, and the flag is written back to Preference only on
 * success. All requests share one disposable container, which is cleared in onStop.
 */
package kr.co.zenvotro.omp.v2.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_v2_settings.*

import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.v2.api.chat.ChatFetchr
import kr.co.zenvotro.omp.v2.api.settings.SettingsFetchr
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.showCustomAlert
import kr.co.zenvotro.omp.v2.util.startWebActivity

import timber.log.Timber


/**
 * Texts of the confirmation dialogs shown before a consent switch is turned off.
 */
private const val AD_OFF_WARNING_MESSAGE = "마케팅 수신동의를 해제하시면 비상장주식거래에 필요한 정보를 받아보실 수 없습니다.\n해제하시겠습니까?"
private const val ALARM_OFF_WARNING_MESSAGE = "알림설정을 해제하시면 비상장주식거래에 필요한 Push 서비스가 중단됩니다.\n해제하시겠습니까?"

class SettingsV2Activity : AppCompatActivity() {

    /**
     * Holds the version, consent and token requests; onStop clears it.
     */
    private val disposable = CompositeDisposable()
    private var currentServerVersion = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_settings)

        initListener()
        // getAppVersion gives "" if package info cannot be read, so the label then ends right
        // after "V.".
        findViewById<TextView>(R.id.tv_version).text = "현재 버전명: V." + getAppVersion()
        requestInfo()
    }

    private fun initListener() {
        findViewById<FrameLayout>(R.id.layout_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tv_update_latest_version).setOnClickListener {
            try {
                // Opens the store app through the market scheme first; if no activity handles it,
                // the web store page for the same package is opened instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }

        // The switch has already toggled itself when this runs, so every outcome sets isChecked
        // explicitly. The decision is based on the Preference value, not on the switch.
        alarmYn.setOnClickListener {
            // Both flags are read because registToken always sends the pair, and the flag that is
            // not being changed is sent with its current value.
            val alarmYnStatus = Preference.getPushYn(this) == "Y"
            val adYnStatus = Preference.getAdYn(this) == "Y"

            if (alarmYnStatus) {
                // Turning off needs confirmation. Cancelling puts the switch back on, and
                // confirming sends push false together with the current ad flag.
                showCustomAlert(this, ALARM_OFF_WARNING_MESSAGE, actionHandler = {
                    alarmYn.isChecked = true
                }, confirmHandler = {
                    registToken(false, adYnStatus, {
                        alarmYn.isChecked = false
                        Preference.setPushYn(this, "N")
                    }, {
                        alarmYn.isChecked = true
                        showAlert(this, it)
                    })
                })
            } else {
                // Turning on needs no confirmation, and Preference becomes "Y" only after the
                // server accepts the change.
                registToken(true, adYnStatus, {
                    Preference.setPushYn(this, "Y")
                    alarmYn.isChecked = true

                    showAlert(this, "Push 수신동의 처리를 완료하였습니다.")
                }, {
                    alarmYn.isChecked = false
                    showAlert(this, it)
                })
            }
        }

        // Works like the alarm switch, except that the ad flag changes and the push flag is sent
        // with its current value.
        adYn.setOnClickListener {
            val alarmYnStatus = Preference.getPushYn(this) == "Y"
            val adYnStatus = Preference.getAdYn(this) == "Y"

            if (adYnStatus) {
                // Cancelling the dialog puts the switch back on; confirming sends ad false.
                showCustomAlert(this, AD_OFF_WARNING_MESSAGE, actionHandler = {
                    adYn.isChecked = true
                }, confirmHandler = {
                    registToken(alarmYnStatus, false, {
                        Preference.setAdYn(this, "N")
                        adYn.isChecked = false
                    }, {
                        adYn.isChecked = true
                        showAlert(this, it)
                    })
                })
            } else {
                registToken(alarmYnStatus, true, {
                    Preference.setAdYn(this, "Y")
                    adYn.isChecked = true

                    showAlert(this, "마케팅 수신동의 처리를 완료하였습니다.")
                }, {
                    adYn.isChecked = false
                    showAlert(this, it)
                })
            }
        }

        findViewById<ConstraintLayout>(R.id.layout_simple_login).setOnClickListener {
            startActivity(SimpleLoginActivity.newIntent(this))
        }

        findViewById<ConstraintLayout>(R.id.layout_unregister_service).setOnClickListener {
            startWebActivity(this, "서비스 해지", ScreenUrl.UnregisterService.url, true)
        }
    }

    private fun requestInfo() {
        // Both requests start together, and each one hides progress_bar when it finishes.
        progress_bar.toVisible()
        disposable.add(SettingsFetchr.updateVersion("AOS")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    progress_bar.toInvisible()
                    // Only rCode "0000" is handled as success; any other code shows the server's
                    // message.
                    if (it.rCode == "0000") {
                        val appVersion = getAppVersion()
                        // If the server sends no END_APP_VER, the app's own version is used, which
                        // versionCompare treats as equal and so up to date.
                        val serverVersion = it.datas?.resultList?.END_APP_VER ?: appVersion
                        currentServerVersion = serverVersion

                        // A true result means up to date, so the update button is hidden and the
                        // up-to-date message is shown.
                        if (versionCompare(appVersion, serverVersion)) {
                            tv_update_latest_version.toGone()
                            tv_latest_version_msg.toVisible()
                        } else {
                            tv_update_latest_version.toVisible()
                            tv_latest_version_msg.toGone()
                        }
                    } else {
                        showAlert(this, it.rMsg!!)
                    }
                }, {
                    progress_bar.toInvisible()
                    showAlert(this, "네트워크상태를 확인해주세요.")
                }))

        disposable.add(SettingsFetchr.getUserPush(BaseApplication.getInstance().getLocalLoginData().userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.d("response : $it")
                    if (it.rCode == "0000") {
                        // Server flags are mirrored into Preference because the switch handlers
                        // later read their state from there.
                        if (it.datas!!.notificationAgreement!!) {
                            alarmYn.isChecked = true
                            Preference.setPushYn(this, "Y")
                        } else {
                            alarmYn.isChecked = false
                            Preference.setPushYn(this, "N")
                        }

                        if (it.datas!!.adAgreement!!) {
                            adYn.isChecked = true
                            Preference.setAdYn(this, "Y")
                        } else {
                            adYn.isChecked = false
                            Preference.setAdYn(this, "N")
                        }


                    } else {
                        showAlert(this, it.rMsg!!)
                    }
                    progress_bar.visibility = View.INVISIBLE
                }, {
                    progress_bar.visibility = View.INVISIBLE
                    showAlert(this, "네트워크상태를 확인해주세요.") {

                    }
                }))
    }

    /**
     * Compares the two version names part by part as numbers (a missing part counts as 0), so
     * server "10.0.0" is newer than app "2.1.1". With app "1.2.3" and server "1.2.4" it returns
     * false, so the update button is shown. A null on either side counts as up to date.
     */
    private fun versionCompare(appVersion: String?, serverVersion: String?): Boolean {
        if (appVersion == null)
            return true

        if (serverVersion == null)
            return true

        val app = appVersion.split(".").map { it.toIntOrNull() ?: 0 }
        val server = serverVersion.split(".").map { it.toIntOrNull() ?: 0 }
        // Finds the first position where the numbers differ. For app "1.2.3" and server "1.2.4"
        // that position is 2, and 4 < 3 is false. For equal versions it is null, so true is
        // returned. A part such as "3-beta" fails toIntOrNull and counts as 0.
        val part = (0 until maxOf(app.size, server.size)).firstOrNull { app.getOrElse(it) { 0 } != server.getOrElse(it) { 0 } }
        return part == null || server.getOrElse(part) { 0 } < app.getOrElse(part) { 0 }
    }

    /**
     * Returns the installed versionName, or "" if the package lookup throws NameNotFoundException.
     */
    private fun getAppVersion(): String {
        var version = ""
        try {
            val pInfo = this.packageManager.getPackageInfo(packageName, 0)
            version = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return version
    }

    /**
     * Sends the user id, the stored push token and both flags in one request. completeHandler runs
     * only on rCode "0000", and errorHandler gets the server message or a fixed network-error
     * text. Both handlers run on the main thread after the bar is shown.
     */
    fun registToken(pushYn: Boolean, adYn: Boolean, completeHandler: () -> Unit, errorHandler: (String) -> Unit) {
        progress_bar.visibility = View.VISIBLE
        // The push token must already be in Preference; the !! throws before any request is made
        // if it is missing.
        disposable.add(ChatFetchr.registPushToken(BaseApplication.getInstance().getLocalLoginData().userId, Preference.getPushToken(this)!!, pushYn, adYn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.rCode == "0000") {
                        completeHandler()
                    } else {
                        errorHandler(it.rMsg!!)
                    }
                    progress_bar.visibility = View.INVISIBLE
                }, {
                    progress_bar.visibility = View.INVISIBLE
                    errorHandler("네트워크 오류입니다.")
                }))
    }

    override fun onResume() {
        super.onResume()
        Timber.d("SettingsV2Activity.onResume()")
    }

    override fun onStop() {
        super.onStop()
        // Clearing drops any pending request, so its callbacks do not touch the views after the
        // activity stops.
        disposable.clear()
    }

    companion object {
        fun newIntent(packageContext: Context) =
                Intent(packageContext, SettingsV2Activity::class.java)
    }
}

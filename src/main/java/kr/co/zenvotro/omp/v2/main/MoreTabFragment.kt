/*
 * Shows the More tab: a user card, a login or logout button, and menu rows whose click targets
 * come from their view tags. When the view is created, the card is first filled from local login
 * state and then every tagged view in the layout gets a click handler. Only when logged in, a
 * background fetch of user info then overwrites the name and the certification mark. That fetch is
 * held in one disposable container, which is cleared when the view is destroyed. A tag either
 * names an activity to launch or is a key into ActionMenuMap that gives a web page.
 */
package kr.co.zenvotro.omp.v2.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_v2_main_more.*
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.getLifecycleActivity
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.keystore.EncryptionUtils
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.v2.api.login.LoginFetchr
import kr.co.zenvotro.omp.v2.api.processCommonResponseError
import kr.co.zenvotro.omp.v2.url.ActionMenuMap
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.showCustomAlert
import kr.co.zenvotro.omp.v2.util.startActivityByName
import kr.co.zenvotro.omp.v2.util.startWebActivity

class MoreTabFragment: Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): MoreTabFragment {
            return MoreTabFragment()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_v2_main_more, container, false)
    }

    /**
     * The order matters: initUI sets placeholder and local values first, and requestUserInfo's
     * later result replaces some of them on the main thread.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initUI()

        // The cast assumes the inflated layout's root is a ViewGroup, since the tag walk starts
        // from it.
        setActionListeners(view as ViewGroup)

        if (AppState.isLoggedIn()) {
            requestUserInfo()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initUI() {
        val isLoggedIn = AppState.isLoggedIn()

        if (isLoggedIn) {
            // The login email is kept encrypted in preferences under key.pref.login.email and is
            // decrypted here with this keystore alias, while the nickname comes from the in-memory
            // login data.
            val alias = "zenvoTroLoginAlias"
            val localLoginData = BaseApplication.getInstance().localLoginData
            val loginEmail = EncryptionUtils.decrypt(
                getLifecycleActivity() as MainV2Activity,
                KosSharedPreferences(getLifecycleActivity() as MainV2Activity).getString("key.pref.login.email"),
                alias
            )

            // tv_user_name is left alone in this branch because requestUserInfo fills it, falling
            // back to "-" when the server gives no name.
            tv_user_nickname.text = localLoginData.userName
            tv_user_email.text = loginEmail
            iv_user_auth_mark.toVisible()
            tv_user_certified_state.toVisible()

            layout_mid_menu_logout_overlay.toGone()
            tv_login_logout.text = getString(R.string.logout)
            tv_login_logout.background =
                ContextCompat.getDrawable(getLifecycleActivity() as MainV2Activity, R.drawable.rect_v2_round_fill_caccd7)
            // Logout asks for confirmation first, and only the confirm handler calls doLogOut on
            // the host activity.
            tv_login_logout.setOnClickListener {
                showCustomAlert(getLifecycleActivity() as MainV2Activity,
                    getString(R.string.drawer_logout_contents),
                    R.string.no.toResString(),
                    R.string.confirm.toResString(),
                    null
                ) {
                    (getLifecycleActivity() as MainV2Activity).doLogOut()
                }

            }

        } else {
            // Logged out, every text field shows "-" and the overlay covers the middle menu.
            tv_user_name.text = "-"
            tv_user_nickname.text = "-"
            tv_user_email.text = "-"
            iv_user_auth_mark.toGone()
            tv_user_certified_state.toGone()

            layout_mid_menu_logout_overlay.toVisible()
            tv_login_logout.text = getString(R.string.more_login_guide_button)
            tv_login_logout.background =
                ContextCompat.getDrawable(getLifecycleActivity() as MainV2Activity,R.drawable.rect_v2_round_fill_sapphire_r18)
            tv_login_logout.setOnClickListener {
                (getLifecycleActivity() as MainV2Activity).startLogin()
            }
        }
    }

    /**
     * Walks the view tree depth first. A view with a tag gets a click handler and its children are
     * not visited, an untagged ViewGroup is searched recursively, and untagged leaf views are
     * skipped.
     */
    private fun setActionListeners(layout: ViewGroup) {
        val cnt = layout.childCount
        for (i in 0 until cnt) {
            val child = layout.getChildAt(i)
            if(child.tag != null) {
                setOnClickListener(child, child.tag.toString())
            } else if(child is ViewGroup) {
                setActionListeners(child)
            }
        }
    }

    private fun setOnClickListener(view: View, tag: String) {
        view.setOnClickListener {
            // Tags with this prefix carry an activity name after the first colon, so a tag of the
            // prefix followed by ":SomeActivity" launches SomeActivity.
            if(tag.startsWith(MAIN_PREFIX_CREATE_ACTIVITY)) {
                val activityName = tag.split(":")[1]

                try{
                    // Any exception from the launch shows an alert naming the activity instead of
                    // ending the click with a crash.
                    startActivityByName(getLifecycleActivity() as MainV2Activity, activityName)
                } catch (e: Exception) {
                    showAlert(getLifecycleActivity() as MainV2Activity, "${activityName}를 생성할 수 없습니다.")
                }
            } else {
                // Any other tag is used as a lookup key, and the tag itself is also passed on as
                // the second argument of startWebActivity.
                val apiUrl = ActionMenuMap.getApiUrl(tag)
                val mainActivity = getLifecycleActivity() as MainV2Activity
                if(apiUrl != null) {
                    startWebActivity(
                        mainActivity,
                        tag,
                        apiUrl.url,
                        apiUrl.isSessionNeeded
                    )
                } else {
                    // A tag with no mapped URL shows the still-in-development message.
                    showAlert(getLifecycleActivity() as MainV2Activity, R.string.msg_developing.toResString())
                }
            }
        }
    }

    /**
     * Shared by requestUserInfo and cleared in onDestroyView, so a response that arrives after the
     * view is gone is dropped.
     */
    private val disposable = CompositeDisposable()
    /**
     * Fetches info for the stored userId on the io scheduler, then handles it on the main thread.
     * flatMap reduces the response to its first result element, and any error in the chain goes to
     * processCommonResponseError.
     */
    private fun requestUserInfo() {
        disposable.add(
            LoginFetchr.getUserInfo(BaseApplication.getInstance().localLoginData.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { it.getFirstResultElement() }
                .subscribe({ info ->

                    tv_user_name.text = info.CLNT_HANGL_NM?:"-"

                    val certifiedText: String
                    val authIcon: Int
                    val authTextColor: Int

                    // Only an exact "Y" counts as certified; any other value takes the
                    // not-certified icon, text and colour.
                    if(info.CERTI_DATA.equals("Y")) {
                        authIcon = R.drawable.ic_tab_more_user_auth_on
                        certifiedText = R.string.more_tag_certificated_user.toResString()
                        authTextColor = R.color.mote_tab_enabled_text
                    } else {
                        authIcon = R.drawable.ic_tab_more_user_auth_off
                        certifiedText = R.string.more_tag_not_certificated_user.toResString()
                        authTextColor = R.color.mote_tab_disabled_text
                    }

                    iv_user_auth_mark.background = ContextCompat.getDrawable(requireActivity(), authIcon)
                    tv_user_certified_state.text = certifiedText
                    tv_user_certified_state.setTextColor(ContextCompat.getColor(requireActivity(), authTextColor))

                },{
                    processCommonResponseError(requireActivity(), it)
                })
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() drops a pending request so its callback cannot touch views once they are gone,
        // and the container stays usable for the next view's fetch in onViewCreated.
        disposable.clear()
    }
}

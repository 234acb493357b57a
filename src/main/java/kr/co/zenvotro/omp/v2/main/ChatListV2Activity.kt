/*
 * Shows the logged-in user's chat channels in a paged, searchable list and opens a channel when a
 * row is tapped. On create it asks ChatFetchr for a chat access token and logs into
 * ConnectionManager with it. It then sets up the RecyclerView and either opens the channel named
 * in the intent extras or loads the first page. Pages come from one GroupChannelListQuery and are
 * appended to orderedData, which OrderAdapter reads directly. A search, leaving search, or an OK
 * result from a channel drops the rows and starts a new query. isFirstComplete stays false until
 * the chat login succeeds and gates the reload on resume.
 */
package kr.co.zenvotro.omp.v2.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.sendbird.android.GroupChannel
import com.sendbird.android.GroupChannelListQuery
import com.sendbird.android.Member
import com.sendbird.syncmanager.ConnectionManager
import com.sendbird.syncmanager.utils.PreferenceUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_v2_chatlist.*

import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.GroupChannelActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.exception.ChatException
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.v2.api.chat.ChatFetchr
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.startGroupChannelActivity
import kr.co.zenvotro.omp.v2.util.startWebActivity

import org.apache.commons.lang3.time.DateFormatUtils

/**
 * Request code shared by the row click that opens GroupChannelActivity and the check in
 * onActivityResult; an OK result under it reloads the list.
 */
private const val INTENT_REQUEST_GROUP_CHANNEL = 3001

class ChatListV2Activity : BaseSessionActivity() {
    /**
     * These are filled from the intent extras in onCreate; when channelDetailMove is true, the
     * chat login success path opens this channel instead of listing.
     */
    private var channelDetailMove = false
    private var channelUrl = ""
    private var channelTitle = ""
    private var channelOrderNo = ""
    private var channelIsTongil = ""
    /**
     * Set true only when listGroup finds the query has no next page; the scroll listener then
     * stops asking for pages, and restartListGroup resets it.
     */
    private var isLastPage = false
    /**
     * Created in onCreate before any listener can call listGroup, and replaced rather than reused
     * by restartListGroup, since a query only moves forward through its pages.
     */
    private lateinit var channelListQuery: GroupChannelListQuery
    /**
     * Rows shown by OrderAdapter, in load order; pages are appended, so each change must be
     * followed by notifyDataSetChanged.
     */
    private val orderedData = ArrayList<GroupChannel>()
    /**
     * False until the chat login succeeds and the adapter is set; onResume lists again only after
     * that.
     */
    private var isFirstComplete = false
    /**
     * Holds the chat token request; cleared in onStop, which cancels a request still running while
     * the container stays usable.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    companion object {
        const val INTENT_LOGIN_ID = "loginId"
        const val INTENT_GROUPCHANNEL_URL = "groupChannelUrl"
        const val INTENT_GROUPCHANNEL_TITLE = "groupChannelTitle"
        const val INTENT_ORDER_NO = "orderNo"
        const val INTENT_DETAIL_MOVE = "detailMove"
        const val INTENT_IS_TONGIL = "isTongil"

        // Builds an intent that opens this screen; with detailMove true, the channel given by the
        // URL, title and orderNo is opened right after the chat login, and isTongil defaults to
        // "N".
        fun newIntent(packageContext: Context, channelUrl: String, channelTitle: String, orderNo: String, detailMove: Boolean = false,
                      isTongil: String = "N"): Intent {

            return Intent(packageContext, ChatListV2Activity::class.java).apply {
                this.putExtra(INTENT_GROUPCHANNEL_URL, channelUrl)
                this.putExtra(INTENT_GROUPCHANNEL_TITLE, channelTitle)
                this.putExtra(INTENT_ORDER_NO, orderNo)
                this.putExtra(INTENT_IS_TONGIL, isTongil)
                this.putExtra(INTENT_DETAIL_MOVE, detailMove)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_chatlist)
        channelListQuery = GroupChannel.createMyGroupChannelListQuery()

        btnClose.setOnClickListener {
            onBackPressed()
        }

        // Swaps to the search toolbar, focuses the input and shows the keyboard for it.
        btnSearch.setOnClickListener {
            defaultToolbar.toGone()
            searchToolbar.toVisible()

            inputSearch.isFocusableInTouchMode = true
            inputSearch.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(inputSearch, 0)
        }

        // Leaving search clears the text before restarting, so the next listGroup applies an empty
        // name filter and the full list returns.
        backSearch.setOnClickListener{
            defaultToolbar.toVisible()
            searchToolbar.toGone()
            inputSearch.setText("")
            restartListGroup()
        }


        goSearch.setOnClickListener {
            restartListGroup()
        }

        clearSearch.setOnClickListener {
            inputSearch.setText("")
        }

        // The search key restarts the list with the typed text; returning false lets the default
        // editor action still run.
        inputSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                restartListGroup()
            }
            false
        }

        // Extras are read here, before the asynchronous chat login can finish and read them in
        // proceedSendBirdLogin.
        channelDetailMove = intent.getBooleanExtra(INTENT_DETAIL_MOVE, false)
        channelUrl = intent.getStringExtra(INTENT_GROUPCHANNEL_URL) ?: ""
        channelTitle = intent.getStringExtra(INTENT_GROUPCHANNEL_TITLE) ?: ""
        channelOrderNo = intent.getStringExtra(INTENT_ORDER_NO) ?: ""
        channelIsTongil = intent.getStringExtra(INTENT_IS_TONGIL) ?: ""

        initChatLogin()
        initListener()
    }

    private fun initChatLogin() {
        val loginId = BaseApplication.getInstance().localLoginData.userId

        progress_bar_login.visibility = View.VISIBLE

        // Asks the server for a chat access token for this user; the result is handled on the main
        // thread because it touches views.
        disposable.add(ChatFetchr.login(loginId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: Response ->
                    if (response.rCode == NetworkType.SUCCESS.type) {
                        // Only a success code goes on to the chat server login, with the returned
                        // token, which must be non-null here.
                        proceedSendBirdLogin(loginId, response.ACCESS_TOKEN!!)
                    } else {
                        // Other codes are mapped through ChatException. The user-info case sends
                        // the user to the modify screen from the alert's callback. Any other code
                        // shows its code and message and then closes this screen from the alert's
                        // callback.
                        when (ChatException(response.rMsg ?: "", response.rCode
                                ?: "").code) {
                            ChatException.ChatErrType.ERR_USERINFO_MODIFY.type -> {
                                showAlert(this, response.rMsg ?: getString(R.string.nego_go_to_modify_my_info_msg)) {
                                    startWebActivity(this, getString(R.string.more_btn_modify_my_info), ScreenUrl.UserRegisteredInfo.url, true)
                                }
                            }
                            else -> {
                                showAlert(this, "알 수 없는 오류가 발생하였습니다.\n\ncode(${response.rCode})\nmsg(${response.rMsg})") {
                                    finish()
                                }
                            }
                        }
                    }
                }) { th: Throwable ->
                    progress_bar_login.toInvisible()
                    // A failed request hides the progress bar and closes the screen from the
                    // alert's callback.
                    th.printStackTrace()
                    showAlert(this, "알 수 없는 오류가 발생하였습니다.") {
                        finish()
                    }
                })
    }

    private fun proceedSendBirdLogin(loginId: String, accessToken: String) {
        // On failure the list is never set up and isFirstComplete stays false, so onResume will
        // not list; the connected flag is stored as false.
        ConnectionManager.login(loginId, accessToken) { _, e ->
            if (e != null) {
                val snackbar = Snackbar.make(container, "chatting login failed", Snackbar.LENGTH_LONG)
                snackbar.show()
                e.printStackTrace()

                PreferenceUtils.setConnected(false)
            } else {
                // Set up only after a successful chat login, so the adapter exists before any
                // listGroup result is shown.
                listChat.layoutManager = LinearLayoutManager(this@ChatListV2Activity)
                val dividerItemDecoration = DividerItemDecoration(this@ChatListV2Activity, DividerItemDecoration.VERTICAL)
                val divider = ContextCompat.getDrawable(this@ChatListV2Activity, R.drawable.my_divider2)!!
                dividerItemDecoration.setDrawable(divider)
                listChat.addItemDecoration(dividerItemDecoration)
                val adapter = OrderAdapter()
                listChat.adapter = adapter
                isFirstComplete = true
                // With detailMove, the channel opens at once and no page is loaded now; because
                // isFirstComplete is already true, onResume loads the list when the user comes
                // back.
                if (channelDetailMove) {
                    startGroupChannelActivity(this, channelUrl, channelTitle, channelOrderNo, channelIsTongil)
                } else {
                    listGroup()
                }
            }
        }
    }

    private fun initListener(){
        //페이징
        listChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView : RecyclerView, dx : Int, dy : Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                val visibleItemCount = recyclerView.childCount
                val totalItemCount = recyclerView.layoutManager?.itemCount ?: 0
                if(!isLastPage){
                    // Loads the next page once the rows left below the first visible one are
                    // within reach. For example, with 20 items and 8 visible: first at 11 gives 20
                    // - 8 = 12 <= 12 and loads, while first at 10 does not.
                    if (totalItemCount - visibleItemCount <= firstItemPosition + 1) {
                        listGroup()
                    }
                }
            }
        })

        // Returns RESULT_OK to the caller and closes this screen.
        tv_goto_stock_search.setOnClickListener {
           setResult(Activity.RESULT_OK)
            finish()
        }

    }


    /**
     * Hides the keyboard on any touch while a view has focus, then passes the event on as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * super runs the session check of BaseSessionActivity; the reload waits for isFirstComplete so
     * it never runs before the chat login and adapter are ready.
     */
    override fun onResume() {
        super.onResume()

        if (isFirstComplete) {
            listGroup()
        }
    }

    private fun listGroup(){
           // When the query has no next page, this only marks the last page, so repeated scroll
           // events after the end make no request.
           if(channelListQuery.hasNext()){
               progress_bar_login.toVisible()

               isLastPage = false
               // Empty channels are kept, and the name filter is taken from the current search
               // text each time a page is requested.
               channelListQuery.setIncludeEmpty(true)
               channelListQuery.setChannelNameContainsFilter(inputSearch.text.toString())
               channelListQuery.next(GroupChannelListQuery.GroupChannelListQueryResultHandler { list, e ->
                progress_bar_login.toInvisible()
                if (e != null) {
                    e.printStackTrace()
                    return@GroupChannelListQueryResultHandler
                }

                // A non-empty page is appended and shown; an empty page shows the empty view
                // instead.
                if(list.size > 0){
                    orderedData.addAll(list)
                    listChat.adapter?.notifyDataSetChanged()
                    emptyZone.toGone()
                    dataZone.toVisible()
                }else{
                    emptyZone.toVisible()
                    dataZone.toGone()
                }
               })
           }else{
               isLastPage = true
           }


    }


    /**
     * Drops the rows and lists again from the first page, for a new search text or a changed channel.
     */
    private fun restartListGroup() {
        // Clears and notifies first so the adapter's count matches the emptied list before the new
        // query's first page arrives through listGroup.
        orderedData.clear()
        listChat.adapter?.notifyDataSetChanged()

        channelListQuery = GroupChannel.createMyGroupChannelListQuery()
        isLastPage = false
        listGroup()
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from a channel opened by a row reloads the list from the first page.
        if (requestCode == INTENT_REQUEST_GROUP_CHANNEL){
           when (resultCode) {
               Activity.RESULT_OK -> restartListGroup()
           }
        }
    }

    override fun onStop() {
        super.onStop()
        disposable.clear()
    }

    /**
     * Reads orderedData of the enclosing activity directly, so it holds no list of its own.
     */
    inner class OrderAdapter : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = layoutInflater.inflate(R.layout.list_item_chat_list, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val channel = orderedData[position]
            // Picks the first member who is not the logged-in user; if every member is that user,
            // the image and user id views are left as they are.
            var otherMember: Member? = null
            for (member in channel.members) {
                if (member.userId == BaseApplication.getInstance().localLoginData.userId) continue
                otherMember = member
                break
            }
            if (otherMember != null) {
                Glide.with(holder.mProfileImage).load(otherMember.profileUrl).transition(GenericTransitionOptions.with(R.anim.load_image)).into(holder.mProfileImage)
                holder.mUserid.text = if (otherMember.nickname != null) otherMember.nickname else ""
            }
            holder.mNicname.text = channel.name
            holder.mCount.text = channel.unreadMessageCount.toString()
            // At zero the count is made invisible rather than gone, so the row layout keeps its
            // space.
            if(channel.unreadMessageCount > 0 ){
                holder.mCount.visibility = View.VISIBLE
            }else{
                holder.mCount.visibility = View.INVISIBLE
            }
            holder.mChannelUrl.text = channel.url

            if (channel.lastMessage != null) {
                // Shows the later of the last message's created and updated times, formatted as
                // year-month-day hour:minute.
                val lastDate = if(channel.lastMessage.createdAt < channel.lastMessage.updatedAt){
                    channel.lastMessage.updatedAt
                }else{
                    channel.lastMessage.createdAt
                }
                holder.mLastDate.text = DateFormatUtils.format(lastDate, "yyyy-MM-dd HH:mm")
            }

            // channel data: orderNo|secret flag|tongil flag
            val splitData = channel.data.split("|")
            // split always returns at least one element, so splitData[0] is always read. For
            // example, "A1|N|Y" gives orderNo "A1", isTongil false so the secret icon shows, and
            // groupTongilActive "Y". "A1" alone gives isTongil true and groupTongilActive "N".
            val isTongil = splitData.size <= 1 || splitData[1] != "N"
            val groupTongilActive = if(splitData.size > 2) splitData[2] else "N"
            val orderNo = if(splitData.isNotEmpty()) splitData[0] else ""

            if(isTongil){
                holder.ivSecret.toGone()
            }else{
                holder.ivSecret.toVisible()
            }

            // Opens the channel with the same extra keys newIntent uses, under
            // INTENT_REQUEST_GROUP_CHANNEL, so a returned OK reloads this list.
            holder.mRow.setOnClickListener {
                val intent = Intent(this@ChatListV2Activity, GroupChannelActivity::class.java)
                intent.putExtra("groupChannelUrl", channel.url)
                intent.putExtra("groupChannelTitle", channel.name)
                intent.putExtra("orderNo", orderNo)
                intent.putExtra("isTongil", groupTongilActive)
                this@ChatListV2Activity.startActivityForResult(intent, INTENT_REQUEST_GROUP_CHANNEL)
            }
        }

        override fun getItemCount(): Int {
            return orderedData.size
        }


        /**
         * Looks up each row view once per inflated row, so binding does not search the view tree
         * again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mRow: LinearLayout = itemView.findViewById(R.id.llRow)
            val mProfileImage: AppCompatImageView = itemView.findViewById(R.id.profileImage)
            val mUserid: TextView = itemView.findViewById(R.id.userid)
            val mNicname: TextView = itemView.findViewById(R.id.nicname)
            val mCount: TextView = itemView.findViewById(R.id.sConnectCnt)
            val mLastDate: TextView = itemView.findViewById(R.id.lastDate)
            val mChannelUrl: TextView = itemView.findViewById(R.id.channelUrl)
            val ivSecret: ImageView = itemView.findViewById(R.id.ivSecret)
        }
    }
}

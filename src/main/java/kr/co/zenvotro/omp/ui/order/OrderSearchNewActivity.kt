/*
 * Runs a stock search screen: a tab layout, a search field and a row of initial-letter quick
 * buttons each call presenter.orderSearch with the current tab type, the selected quick-button
 * index and the typed word. The presenter answers through the contract callbacks, mainly
 * setSearchListData and showProgress. Tapping a result either opens a stock info web page (drawer
 * mode) or returns the stock with RESULT_OK to the calling activity. Which quick button is
 * selected lives only in each button's view tag (1 selected, 0 or unset otherwise), and getIdxType
 * reads it back from there.
 */
package kr.co.zenvotro.omp.ui.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.OrderSearchAdapter
import kr.co.zenvotro.omp.base.BaseActivity
import kr.co.zenvotro.omp.custom.CustomBottomToolView
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.enums.TongilType
import kr.co.zenvotro.omp.enums.ToolbarType
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.ui.order.contract.OrderSearchNewContract
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.view.ViewUtils

class OrderSearchNewActivity: BaseActivity(), OrderSearchNewContract.View {

  internal val tag = javaClass.simpleName
  /**
   * Read from the launching intent and put back into the result intent, so the caller gets the
   * same deal type it sent.
   */
  var dealType: DealType? = null
  /**
   * When true, a tap opens the stock info web page instead of returning a result.
   */
  var isDrawerSearch = false

  /**
   * Created on first use; onCreate must call initViewModel on it before the first orderSearch.
   */
  private val presenter by lazy { OrderSearchNewPresenter(this) }
  private val adapterSearch by lazy {
    OrderSearchAdapter(
        object : OrderSearchAdapter.OnSearchListClickListener {
          override fun onClick(item: Any) {
            // In drawer mode only Stock.ResultMap items open the web page, with null fields sent
            // as empty strings; any other item type just closes the screen.
            if (isDrawerSearch) {
              when (item) {
                is Stock.ResultMap -> {
                  // 종목 정보 웹 화면 열기
                  ActivityUtil.startWebActivity(
                    this@OrderSearchNewActivity,
                    R.string.web_title_stock_info.toResString(),
                    Constants.URL_STOCK_INFO,
                    map = hashMapOf(
                      "IS_TONGIL" to (item.IS_TONGIL ?: ""),
                      "STK_CODE" to (item.STK_CODE ?: ""),
                      "ENTP_NO" to (item.ENTP_NO ?: "")
                    )
                  )
                }
              }
              finish()
            } else {
              val intent = Intent()
              val activity = this@OrderSearchNewActivity
              // setSearchListData is where the adapter gets its items in this class, and it adds
              // only Stock.ResultMap, which this cast depends on.
              intent.putExtra("stock", item as Stock.ResultMap)
              dealType?.let{ intent.putExtra("dealType", it) }
              activity.setResult(Activity.RESULT_OK, intent)
              activity.finish()
              // Zero animation resources turn off the close transition, as the other close paths
              // here do.
              activity.overridePendingTransition(0, 0)
            }
          }
        }
    )
  }

  private lateinit var viewModelFactory: ViewModelFactory

  override fun getContentViewResource(): Int {
    return R.layout.activity_order_search_new
  }

  override fun isToolbarStyle(): ToolbarType {
    return ToolbarType.NONE
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The factory has to exist before presenter.initViewModel receives it below.
    viewModelFactory = Injection.provideViewModelFactory(this)

    // as? yields null when the extra is missing or of another type, and then no dealType is put
    // into the result.
    dealType = intent.getSerializableExtra("dealType") as? DealType
    isDrawerSearch = intent.getBooleanExtra("drawerSearchType", false)
    // Views and listeners are set up before the first search because the search arguments are read
    // from these views; the quick buttons are only added later in a posted block, so this first
    // search passes a null index.
    init()
    initListener()
    presenter.initViewModel(viewModelFactory)
    presenter.orderSearch(getTabViewType(), getIdxType(), getWord())
  }

  private fun init() {
    findViewById<AppCompatTextView>(R.id.tvToolbarTitle).run { text = R.string.ordersearch_title.toResString() }
    findViewById<CustomBottomToolView>(R.id.customBottomToolView).run { toGone() }
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
    divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.my_divider2)!!)
    findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(divider)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterSearch
  }

  private fun initListener() {

    findViewById<ImageView>(R.id.ivClose).setOnClickListener {
      finish()
      overridePendingTransition(0, 0)
    }

    // Only clears the text; no new search runs until the user searches again.
    findViewById<ImageView>(R.id.btnCloseSearch).setOnClickListener {
      findViewById<EditText>(R.id.search).setText("")
    }

    findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab?) {

      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {

      }

      override fun onTabSelected(tab: TabLayout.Tab?) {
        // Old results are cleared at once, so the previous tab's list never shows under the new
        // tab while the search runs.
        adapterSearch.clearList()
        adapterSearch.notifyDataSetChanged()

        when (tab?.position) {
          // Only tab 0 shows the search box and quick row, matching getWord and getIdxType, which
          // return "" and null for the other tabs.
          0 -> {
            findViewById<ConstraintLayout>(R.id.layoutSearch).toVisible()
            findViewById<ScrollView>(R.id.svQuick).toVisible()
          }
          else -> {
            findViewById<ConstraintLayout>(R.id.layoutSearch).toGone()
            findViewById<ScrollView>(R.id.svQuick).toGone()
          }
        }

        presenter.orderSearch(getTabViewType(), getIdxType(), getWord())
      }

    })
    // Runs after the layout pass and adds one button per label; a label's position in this list is
    // the index string that getIdxType sends, so "가" is "0" and "A-Z" is "14".
    findViewById<LinearLayoutCompat>(R.id.quick).post {
      listOf("가", "나", "다", "라", "마", "바", "사", "아", "자", "차", "카", "타", "파", "하", "A-Z").forEach {

        val view = layoutInflater.inflate(R.layout.view_searchtext, null) as LinearLayout
        val tvWord = view.getChildAt(0) as TextView
        tvWord.setOnClickListener {
          // The old tag is read before the loop resets every tag to 0, so tapping the selected
          // button again deselects it: tap "다" and the search gets "2", tap it again and it gets
          // null.
          val tagOld = tvWord.tag
          repeat(findViewById<LinearLayoutCompat>(R.id.quick).childCount) { i ->
            val tv = findViewById<LinearLayoutCompat>(R.id.quick).getChildAt(i).findViewById<TextView>(R.id.word)
            tv.setTextColor(Color.parseColor("#666666"))
            tv.setBackgroundColor(Color.parseColor("#f2f2f2"))
            tv.tag = 0
          }

          if (tagOld != 1) {
            tvWord.setTextColor(Color.parseColor("#ffffff"))
            tvWord.setBackgroundColor(Color.parseColor("#484d62"))
            tvWord.tag = 1
          }

          presenter.orderSearch(getTabViewType(), getIdxType(), getWord())
        }
        tvWord.text = it
        findViewById<LinearLayoutCompat>(R.id.quick).addView(view)
      }
    }

    // The keyboard search action reuses the search button's click, so both start the same search.
    findViewById<EditText>(R.id.search).setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        findViewById<ImageView>(R.id.btnSearch).callOnClick()
        true
      } else {
        false
      }
    }
    findViewById<ImageView>(R.id.btnSearch).setOnClickListener {
      presenter.orderSearch(getTabViewType(), getIdxType(), getWord())
    }
  }

  /**
   * Replaces the whole list with the new result, then shows the empty-state view when the adapter
   * holds no items afterwards.
   */
  override fun setSearchListData(list: List<Stock.ResultMap>?) {
    adapterSearch.clearList()
    adapterSearch.addSearchList(list)
    adapterSearch.notifyDataSetChanged()

    if (adapterSearch.getSearchList().isEmpty()) {
      findViewById<LinearLayoutCompat>(R.id.nothing).toVisible()
    } else {
      findViewById<LinearLayoutCompat>(R.id.nothing).toGone()
    }
  }

  private fun getWord(): String {
    // The typed word is only used on the first tab; other tabs search with an empty word.
    return if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 0) {
      findViewById<EditText>(R.id.search).text.toString()
    } else {
      ""
    }
  }

  /**
   * Returns the position of the first quick button whose tag equals 1, as a string, and null when
   * none is selected or another tab is active; a tag that was never set is null and counts as
   * unselected.
   */
  private fun getIdxType(): String? {
    if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 0) {
      findViewById<LinearLayoutCompat>(R.id.quick).childCount.let { childCount ->
        repeat(childCount) {
          val tvWord = findViewById<LinearLayoutCompat>(R.id.quick).getChildAt(it).findViewById<TextView>(R.id.word)
          if (tvWord.tag == 1) {
            return it.toString()
          }
        }
        return null
      }
    } else {
      return null
    }
  }

  private fun getTabViewType(): TongilType {
    // Position 1 maps to INTEREST; 0, and any other value including -1 when no tab is selected,
    // map to BITONGIL.
    return when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
      0 -> TongilType.BITONGIL
      1 -> TongilType.INTEREST
      else -> TongilType.BITONGIL
    }
  }

  override fun showProgress(isShow: Boolean) {
    if (isShow) {
      findViewById<ContentLoadingProgressBar>(R.id.progress_bar_login).toVisible()
    } else {
      // INVISIBLE keeps the progress bar's layout space, so the list does not shift when loading
      // ends.
      findViewById<ContentLoadingProgressBar>(R.id.progress_bar_login).toInvisible()
    }
  }

  override fun alertDialog(msg: String) {
    ViewUtils.alertDialog(this, msg) {

    }
  }

  override fun showErrorMsg(code: String?, msg: String?) {
    ViewUtils.showErrorMsg(this, code, msg)
  }

  override fun refresh() {
  }

  override fun onDestroy() {
    // The presenter is detached before the activity is destroyed, to keep its callbacks off views
    // that are being torn down.
    presenter.detachView()
    super.onDestroy()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    overridePendingTransition(0, 0)
  }

  private fun loadingClose() {

  }
}

/*
 * The left list is built from string-array resources, and the right list is filled from the saved
 * quick menu. Three callbacks edit rightAdapter.items directly: a left tap appends, a right tap
 * removes, and a handle drag reorders. onPause writes the whole right list back as JSON in its
 * current order, so that order is what the next opening shows.
 */
package kr.co.zenvotro.omp.ui.drawerlayout.quick

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.QuickLeftMenuAdapter
import kr.co.zenvotro.omp.adapter.QuickRightMenuAdapter
import kr.co.zenvotro.omp.data.local.DrawerMenuData
import kr.co.zenvotro.omp.enums.DrawerMenuType
import kr.co.zenvotro.omp.ui.drawerlayout.quick.contract.QuickMenuContract
import kr.co.zenvotro.omp.view.ViewUtils
import kr.co.zenvotro.omp.util.drawerMenus

/**
 * The quick menu editor: the drawer's menu groups on the left (a sub menu tap adds it), the chosen
 * menus on the right, numbered, each removable and dragged into order by its handle. The chosen
 * menus are kept (Preference) when the screen closes and shown again when it opens.
 */
class QuickMenuActivity : AppCompatActivity(), QuickMenuContract.View {

    private val presenter by lazy { QuickMenuPresenter(this) }

    /**
     * Only vertical drags are allowed, with no swipe. Because long-press drag is off, a drag
     * starts only when the right adapter's handle calls onStartDrag, which calls startDrag.
     */
    private val touchHelper: ItemTouchHelper by lazy { ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun isLongPressDragEnabled() = false
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // The backing list is moved first so it matches the shown order. For example, with A,
            // B, C, dragging row 0 onto row 1 removes A and inserts it at 1, giving B, A, C.
            rightAdapter.items.add(target.adapterPosition, rightAdapter.items.removeAt(viewHolder.adapterPosition))
            rightAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // After the drop every row is rebound, so the numbers shown on the right follow the
            // new order.
            rightAdapter.notifyDataSetChanged()
        }
    }) }

    private val rightAdapter: QuickRightMenuAdapter by lazy { QuickRightMenuAdapter(object : QuickRightMenuAdapter.OnMenuClickClickListener {
        override fun onMenuClick(position: Int, item: Any) {
            // The item is removed by equality, not by the tapped position.
            rightAdapter.items.remove(item)
            rightAdapter.notifyDataSetChanged()
        }
    }, object : QuickRightMenuAdapter.OnStartDragListener {
        override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            touchHelper.startDrag(viewHolder)
        }
    }) }

    private val leftAdapter = QuickLeftMenuAdapter(object : QuickLeftMenuAdapter.OnMenuClickClickListener {
        override fun onMenuClick(position: Int, item: Any) {
            // Only DrawerMenuData taps are added. A menu the right list already contains is not
            // added a second time.
            if (item is DrawerMenuData && !rightAdapter.items.contains(item)) {
                rightAdapter.items.add(item)
                rightAdapter.notifyDataSetChanged()
            }
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_menu)

        // Main menu entry i takes subMenus[i], so this list must match drawer_main_menu in length
        // and order; an extra main entry would index past the end.
        val subMenus = listOf(R.array.drawer_order, R.array.drawer_stock_info, R.array.drawer_mypage, R.array.drawer_customer, R.array.drawer_setting)
        resources.getStringArray(R.array.drawer_main_menu).forEachIndexed { index, title ->
            leftAdapter.addItem(DrawerMenuData().apply {
                this.title = title
                // A group and each of its sub menus get the type for the same index.
                menuType = DrawerMenuType.getType(index)
                listSubMenu = resources.getStringArray(subMenus[index]).map { sub ->
                    DrawerMenuData().apply { this.title = sub; menuType = DrawerMenuType.getType(index) }
                }.toMutableList()
            })
        }

        // The saved menus are restored before the RecyclerView is attached, so the first layout
        // already shows them in their saved order.
        rightAdapter.items.addAll(drawerMenus(Preference.getQuickMenu(this)))

        findViewById<RecyclerView>(R.id.rvQuickLeft).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = leftAdapter
        }
        findViewById<RecyclerView>(R.id.rvQuickRight).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = rightAdapter
            // Attaching the helper is what lets the handle drags started through onStartDrag move
            // rows.
            touchHelper.attachToRecyclerView(this)
        }
        findViewById<android.view.View>(R.id.ivQuickClose).setOnClickListener { finish() }
    }

    override fun showErrorMsg(code: String, msg: String) {
        ViewUtils.showErrorMsg(this, code, msg)
    }

    override fun alertDialog(msg: String) {
        ViewUtils.alertDialog(this, msg) {}
    }

    override fun onPause() {
        super.onPause()
        // The list is saved on every pause, not only when the screen closes, so edits are kept
        // even if the screen never returns.
        Preference.setQuickMenu(this, Gson().toJson(rightAdapter.items))
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}

/*
 * Shows the user's reminders as a paged list fetched 20 at a time through RemindViewModel, with
 * swipe-to-refresh, scroll-to-end loading and an edit mode for deleting one or many rows. The
 * current page number is advanced before each request, rolled back when a later page fails and
 * reset to 1 on refresh or after a delete. Row selection lives in two places that are kept in
 * step: each Target's checked flag and the selectedIds list. A successful delete leaves edit mode
 * and reloads page 1. initView must run before observeViewModel, since the first load's result is
 * written into the adapter.
 */
package com.albera.bitmarket.biz.market.remind

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.Reminds
import com.albera.bitmarket.biz.market.data.Target
import com.albera.core.ext.ViewUtils
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CommonDialog
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.LoadMoreRecyclerView
import java.util.LinkedList

class RemindListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate before observeViewModel uses it.
     */
    private lateinit var mViewModel: RemindViewModel
    private lateinit var mAdapter: RemindsAdapter
    /**
     * Set when a page comes back with fewer than 20 rows; the load-more listener then calls onStop
     * instead of asking for another page.
     */
    private var noMoreData = false
    /**
     * 1-based number of the last requested page, shared by the load, refresh, load-more and delete
     * paths.
     */
    private var currentPage = 1
    /**
     * Ids of checked rows; every path that changes a Target's checked flag also adds, removes or
     * clears ids here.
     */
    private var selectedIds = LinkedList<Long>()


    /**
     * Observers are registered before the first page-1 request, so its result reaches
     * onRemindsLoaded.
     */
    private fun observeViewModel() {
        mViewModel.remindsLiveData.observe(this) {
            onRemindsLoaded(it)
        }
        mViewModel.operationLiveData.observe(this) {
            onDeleteResult(it)
        }
        mViewModel.loadReminds(currentPage, 20)
    }

    /**
     * Page 1 replaces the held rows and later pages append to them. For example, page 1 returns 20
     * rows (noMoreData false), then page 2 returns 7, giving 27 rows with noMoreData true.
     */
    private fun onRemindsLoaded(res: Resource<Reminds>) {
        if (res.status == DataStatus.SUCCESS && res.data != null) {
            // An empty first page shows the empty-state view and drops the rows already held.
            if (res.data!!.list.isEmpty() && currentPage == 1) {
                targets.clear()
                mAdapter.notifyDataSetChanged()
                ViewUtils.show(findViewById<FontIconDrawableTextView>(R.id.remind_list_empty))
            } else {
                if (currentPage == 1) targets.clear()
                targets.addAll(res.data!!.list)
                mAdapter.notifyDataSetChanged()
                findViewById<LoadMoreRecyclerView>(R.id.remind_list_recycler).onStart()
                ViewUtils.hide(findViewById(R.id.remind_list_empty))
            }
            // A final page of exactly 20 rows leads to one more request; that page is empty and
            // not page 1, so it appends nothing and sets noMoreData.
            noMoreData = res.data!!.list.size < 20
            // Page-1 loads come from the first load, swipe refresh or the reload after a delete,
            // so only they stop the spinner.
            if (currentPage == 1) findViewById<SwipeRefreshLayout>(R.id.remind_list_refresh).isRefreshing = false
        } else if (res.status == DataStatus.ERROR) {
            // A failed page-1 load turns the spinner off; a failed later page is requested again next time.
            if (currentPage == 1) findViewById<SwipeRefreshLayout>(R.id.remind_list_refresh).isRefreshing = false
            else {
                currentPage--
                // Back to waiting, so the next scroll to the end asks for the failed page again.
                findViewById<LoadMoreRecyclerView>(R.id.remind_list_recycler).onStart()
            }
        }
    }

    /**
     * Only SUCCESS is handled; other statuses on operationLiveData change nothing on screen.
     */
    private fun onDeleteResult(res: Resource<Any>) {
        if (res.status == DataStatus.SUCCESS) {
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show()
            findViewById<TextView>(R.id.remind_list_edit).text = getString(R.string.edit)
            ViewUtils.hide(findViewById<FrameLayout>(R.id.remind_list_edit_pane))
            findViewById<FontIconDrawableTextView>(R.id.remind_list_select_all)
                    .setIconColor(R.color.color_secondary)
            findViewById<FontIconDrawableTextView>(R.id.remind_list_select_all).setCompoundIcons(R.string.app_radio_normal, 0, 0, 0)
            mAdapter.setEditMode(false)
            // Clears selectedIds and every checked flag, so the reloaded rows start unselected.
            setEditMode(false)
            // The list is rebuilt from page 1, with the spinner shown until onRemindsLoaded turns
            // it off.
            currentPage = 1
            findViewById<SwipeRefreshLayout>(R.id.remind_list_refresh).isRefreshing = true
            mViewModel.loadReminds(currentPage, 20)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.market_remind_list)

        //setup toolbar
        setupToolbar(findViewById<Toolbar>(R.id.remind_list_title))
        //init viewModel
        mViewModel = ViewModelProvider(this).get(RemindViewModel::class.java)
        // Must come before observeViewModel, whose first load writes into mAdapter and targets.
        initView()
        observeViewModel()
    }


    /**
     * The adapter holds this same list, so rows changed here show only after notifyDataSetChanged.
     */
    private val targets = ArrayList<Target>()

    private fun initView() {
        // init adapter
        mAdapter = RemindsAdapter(
                targets, { t ->
            deleteTarget(t)
        }, { t -> toggleTargetChecked(t) }
        )
        findViewById<LoadMoreRecyclerView>(R.id.remind_list_recycler).recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<LoadMoreRecyclerView>(R.id.remind_list_recycler).recyclerView.adapter = mAdapter
        //init onRefreshListener
        findViewById<SwipeRefreshLayout>(R.id.remind_list_refresh).setOnRefreshListener { reloadFirstPage() }
        // Load-more advances currentPage before asking for the page; onRemindsLoaded steps it back
        // if that page fails.
        findViewById<LoadMoreRecyclerView>(R.id.remind_list_recycler).setOnLoadMoreListener {
            if (noMoreData) {
                findViewById<LoadMoreRecyclerView>(R.id.remind_list_recycler).onStop()
            } else {
                currentPage++
                mViewModel.loadReminds(currentPage, 20)
            }
        }
        //set rate
        intent.getStringExtra("key_rate")?.let {
            mAdapter.setExchangeRate(it.toDouble())
        }
        //set currency
        intent.getStringExtra("key_currency_unit")?.let {
            mAdapter.setCurrency(it)
        }

        //set onClickListener
        findViewById<TextView>(R.id.remind_list_edit).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(R.id.remind_list_select_all).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(R.id.remind_list_delete_all).setOnClickListener(this)
    }

    //选中全部
    private fun setAllChecked(all: Boolean) {
        if (all) {
            selectedIds.clear()
            findViewById<FontIconDrawableTextView>(R.id.remind_list_select_all)
                    .setIconColor(R.color.color_secondary)
            findViewById<FontIconDrawableTextView>(R.id.remind_list_select_all).setCompoundIcons(R.string.app_radio_normal, 0, 0, 0)
            findViewById<FontIconDrawableTextView>(R.id.remind_list_delete_all).alpha = 0.5f
            targets.forEach { it.checked = false }
        } else {
            findViewById<FontIconDrawableTextView>(R.id.remind_list_select_all)
                    .setIconColor(R.color.color_link)
            findViewById<FontIconDrawableTextView>(R.id.remind_list_select_all).setCompoundIcons(R.string.app_radio_checked, 0, 0, 0)
            findViewById<FontIconDrawableTextView>(R.id.remind_list_delete_all).alpha = 1f
            selectedIds.clear()
            targets.forEach {
                it.checked = true
                selectedIds.add(it.id)
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Turning edit mode on only shows the pane; turning it off also drops the whole selection.
     */
    private fun setEditMode(b: Boolean) {
        if (b) {
            ViewUtils.show(findViewById<FrameLayout>(R.id.remind_list_edit_pane))
        } else {
            ViewUtils.hide(findViewById<FrameLayout>(R.id.remind_list_edit_pane))
            selectedIds.clear()
            targets.forEach {
                it.checked = false
            }
            mAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Asks for confirmation, then sends a one-element id array; the result comes back through
     * operationLiveData to onDeleteResult.
     */
    private fun deleteTarget(target: Target) {
        val builder = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
        builder.title = getString(R.string.market_confirm_delete)
        builder.positiveText = getString(R.string.ok)
        builder.positiveListener = { dialog ->
            mViewModel.deleteReminds(Array<Long>(1) {
                target.id
            })
            dialog.dismiss()
        }
        builder.negativeText = getString(R.string.cancel)
        builder.negativeListener = { dialog ->
            dialog.dismiss()
        }
        builder.create(this).show()
    }

    /**
     * Delete-all is dimmed at 0 selected and brightened when the count reaches 1; higher counts
     * leave its alpha as it is.
     */
    private fun toggleTargetChecked(t: Target) {
        t.checked = !t.checked
        if (t.checked) selectedIds.add(t.id) else selectedIds.remove(t.id)
        if (selectedIds.size == 0) {
            findViewById<FontIconDrawableTextView>(R.id.remind_list_delete_all).alpha = 0.5f
        } else {
            if (selectedIds.size == 1) {
                findViewById<FontIconDrawableTextView>(R.id.remind_list_delete_all).alpha = 1f
            }

        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Since currentPage is 1, onRemindsLoaded replaces the rows and stops the spinner.
     */
    private fun reloadFirstPage() {
        currentPage = 1
        mViewModel.loadReminds(currentPage, 20)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.remind_list_edit) {
            //edit
            mAdapter.setEditMode(!mAdapter.isEditMode())
            // The button reads complete while editing and edit otherwise.
            if (mAdapter.isEditMode()) findViewById<TextView>(R.id.remind_list_edit).text = getString(R.string.complete)
            else findViewById<TextView>(R.id.remind_list_edit).text = getString(R.string.edit)
            setEditMode(mAdapter.isEditMode())
            mAdapter.notifyDataSetChanged()
        } else if (v?.id == R.id.remind_list_select_all) {
            // Equal counts mean everything is selected, which makes the tap clear the selection.
            // With no rows, 0 equals 0 and the tap just clears.
            setAllChecked(selectedIds.size == targets.size)
        } else if (v?.id == R.id.remind_list_delete_all) {
            // With nothing selected, delete-all sends no request.
            if (selectedIds.isEmpty()) return
            mViewModel.deleteReminds(selectedIds.toTypedArray())
        }
    }


}

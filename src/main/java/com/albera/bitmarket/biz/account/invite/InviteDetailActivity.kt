/*
 * Shows a paged list of either invited users or commission reward rows, choosing which by the
 * "key_type" intent extra. onCreate reads that type and creates the view model before initView
 * runs. initView relabels the header for the commission case, wires swipe-to-refresh and
 * load-more, and fetches the first page. loadData picks one of two view model requests by type,
 * and the matching handler turns the response into ItemContent rows in the shared items list that
 * DetailAdapter reads. The page counter links these calls: refresh resets it to 1, load-more
 * raises it, and handlers clear the list only on page 1.
 */
package com.albera.bitmarket.biz.account.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.data.model.Commissions
import com.albera.bitmarket.biz.account.data.model.InviteUsers
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.LoadMoreRecyclerView

class InviteDetailActivity : BaseActivity() {

    // 225: invited users, 226: commission rewards
    private var type = 225

    /**
     * 1-based page number sent as currentPage; load-more raises it before fetching and refresh
     * sets it back to 1.
     */
    private var page = 1

    /**
     * The adapter is built on this same list, so changes here show after notifyDataSetChanged.
     * A successful response for page 1 clears it first; later pages append their rows.
     */
    private val items = ArrayList<ItemContent>()

    /**
     * Assigned in onCreate before initView calls loadData, so it is set before its first use.
     */
    private lateinit var viewModel: InviteViewModel

    private lateinit var adapter: DetailAdapter

    companion object

    /**
     * Must run after type is read from the intent, because both the header changes and the first
     * fetch depend on it. For type 226 the user column header is hidden, and the reward header and
     * toolbar title switch to commission text.
     */
    private fun initView() {
        if (type == 226) {
            val userView = findViewById<TextView>(R.id.invite_detail_user)
            ViewUtils.gone(userView)
            findViewById<TextView>(R.id.invite_detail_reward).text =
                getString(com.alsavo.bitmarket.R.string.commission_subtitle_amount)
            findViewById<Toolbar>(R.id.invite_detail_toolbar).setTitle(com.alsavo.bitmarket.R.string.commission_title_detail)
        }
        adapter = DetailAdapter(items)
        findViewById<LoadMoreRecyclerView>(R.id.invite_detail_recycler).recyclerView.layoutManager =
            LinearLayoutManager(this)
        findViewById<LoadMoreRecyclerView>(R.id.invite_detail_recycler).recyclerView.adapter =
            adapter
        findViewById<SwipeRefreshLayout>(R.id.invite_detail_refresh).setOnRefreshListener {
            onRefresh()
        }
        // Increments before fetching so the request asks for the next page. For example, after the
        // first page one load-more sends currentPage 2, and the handler appends rows instead of
        // clearing.
        findViewById<LoadMoreRecyclerView>(R.id.invite_detail_recycler).setOnLoadMoreListener {
            page++
            loadData()
        }

        loadData()
    }

    private fun onRefresh() {
        page = 1
        loadData()
    }

    /**
     * Requests one page of 10 rows whose timestamps run from 0 up to the moment of the call. Any
     * type other than 225 goes to the commission request.
     */
    private fun loadData() {
        val map = mapOf(
            "fromTimestamp" to 0,
            "toTimestamp" to System.currentTimeMillis(),
            "currentPage" to page,
            "sizePage" to 10
        )
        if (type == 225) { //邀请数
            viewModel.getInviteUsers2(map).observe(this, { handleInviteUsers(it) })
        } else {
            viewModel.getInviteReward2(map).observe(this, { handleCommissions(it) })
        }
    }

    /**
     * The list changes only when the status is SUCCESS and both the outer and inner data are
     * non-null; any other outcome leaves the rows as they are. The refresh spinner is stopped in
     * every case.
     */
    private fun handleInviteUsers(resource: Resource<BaseRespondModel<InviteUsers>>) {
        if (resource.status == DataStatus.SUCCESS) {
            resource.data?.let {
                it.data?.let { data ->
                    if (page == 1) items.clear()
                    data.inviteUsers.forEach { item ->
                        val time = DateFormatter.formatTime(item.registerTimestamp, "yyyy-MM-dd")
                        // An isFrozen value of 1 shows the locked text; any other value shows
                        // unlocked.
                        val state =
                            getString(if (item.isFrozen == 1) com.alsavo.bitmarket.R.string.referral_value_locked else com.alsavo.bitmarket.R.string.referral_value_unlocked)
                        items.add(
                            ItemContent(
                                time,
                                item.loginName,
                                item.introUserTotal.toString(),
                                state
                            )
                        )
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.invite_detail_refresh).isRefreshing = false
    }

    /**
     * Same flow as handleInviteUsers. Commission rows have no user, so userName is left empty and
     * every row gets the same rewarded status text. actualReturnValue is placed in the reward
     * column as it arrives.
     */
    private fun handleCommissions(resource: Resource<BaseRespondModel<Commissions>>) {
        if (resource.status == DataStatus.SUCCESS) {
            resource.data?.let {
                it.data?.let { data ->
                    if (page == 1) items.clear()
                    data.returnCommissionFlows.forEach { item ->
                        val time = DateFormatter.formatTime(item.dtCreate, "yyyy-MM-dd")
                        items.add(
                            ItemContent(
                                time,
                                "",
                                item.actualReturnValue,
                                getString(com.alsavo.bitmarket.R.string.rewarded)
                            )
                        )
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.invite_detail_refresh).isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.account_invite_detail)
        val toolbar = findViewById<Toolbar>(R.id.invite_detail_toolbar)
        setupToolbar(toolbar)
        // If the intent or the extra is missing, type keeps its default of 225.
        intent?.let { type = it.getIntExtra("key_type", 225) }
        viewModel = ViewModelProvider(this)[InviteViewModel::class.java]

        initView()
    }

    inner class DetailAdapter(private val items: List<ItemContent>) :
        RecyclerView.Adapter<DetailViewHolder>() {

        override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(com.alsavo.bitmarket.R.layout.account_invite_detail_item, parent, false)
            return DetailViewHolder(view)
        }

        override fun getItemCount() = items.size
    }

    /**
     * An inner class, so bind can read the activity's current type.
     */
    inner class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(content: ItemContent) {
            itemView.findViewById<TextView>(R.id.invite_detail_item_date).text = content.date
            itemView.findViewById<TextView>(R.id.invite_detail_item_reward).text = content.reward
            itemView.findViewById<TextView>(R.id.invite_detail_item_status).text = content.state
            // Only type 225 fills the user column; other types hide it to match the header hidden
            // in initView.
            if (type == 225) {
                itemView.findViewById<TextView>(R.id.invite_detail_item_user).text =
                    content.userName
            } else {
                ViewUtils.gone(itemView.findViewById(R.id.invite_detail_item_user))
            }
        }

    }

    /**
     * One display row used by both modes; for commission rows userName is empty and is never
     * shown.
     */
    data class ItemContent(
        val date: String,
        val userName: String,
        val reward: String,
        val state: String
    )
}

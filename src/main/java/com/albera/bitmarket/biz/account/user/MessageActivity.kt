package com.albera.bitmarket.biz.account.user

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
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.MsgDetail
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.ext.ViewUtils
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.LoadMoreRecyclerView

/**
 * The message centre: the user's messages page by page; a row opens MessageDetailFragment, which
 * marks it read.
 */
class MessageActivity : BaseActivity() {

    private lateinit var viewModel: MessageViewModel
    private val items = ArrayList<MsgDetail>()
    private val readIds = HashSet<Int>()
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_message)
        setupToolbar(findViewById<Toolbar>(R.id.message_toolbar))
        viewModel = ViewModelProvider(this)[MessageViewModel::class.java]
        val list = findViewById<LoadMoreRecyclerView>(R.id.message_recycler)
        list.recyclerView.layoutManager = LinearLayoutManager(this)
        list.recyclerView.adapter = MessageAdapter()
        list.setOnLoadMoreListener {
            page++
            viewModel.loadMessageList(page, PAGE_SIZE)
        }
        findViewById<SwipeRefreshLayout>(R.id.message_refresh).setOnRefreshListener {
            page = 1
            viewModel.loadMessageList(page, PAGE_SIZE)
        }
        viewModel.messageListLiveData.observe(this) { res ->
            findViewById<SwipeRefreshLayout>(R.id.message_refresh).isRefreshing = false
            val data = res.data?.data
            if (res.status == DataStatus.SUCCESS && res.data?.success == true && data != null) {
                if (data.currentPage <= 1) items.clear()
                items.addAll(data.msgList)
                list.recyclerView.adapter?.notifyDataSetChanged()
                if (items.isEmpty()) ViewUtils.show(findViewById(R.id.message_empty)) else ViewUtils.hide(findViewById(R.id.message_empty))
            }
        }
        viewModel.loadMessageList(page, PAGE_SIZE)
    }

    private fun openDetail(msg: MsgDetail) {
        readIds.add(msg.msgId)
        findViewById<LoadMoreRecyclerView>(R.id.message_recycler).recyclerView.adapter?.notifyDataSetChanged()
        ViewUtils.show(findViewById(R.id.message_container))
        supportFragmentManager.beginTransaction()
            .add(R.id.message_container, MessageDetailFragment.newInstance(msg.msgId))
            .addToBackStack(null)
            .commit()
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            ViewUtils.hide(findViewById(R.id.message_container))
            // The unread badge elsewhere follows what was read here.
            Provider.instance.refreshMessageCount()
        } else {
            super.onBackPressed()
        }
    }

    private inner class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.account_message_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val msg = items[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.message_item_title).text = msg.title
            view.findViewById<TextView>(R.id.message_item_date).text = DateFormatter.formatTime(msg.pushTime, "yyyy-MM-dd HH:mm")
            view.findViewById<View>(R.id.message_item_unread).visibility =
                if (msg.haveRead || msg.msgId in readIds) View.INVISIBLE else View.VISIBLE
            view.setOnClickListener { openDetail(msg) }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}

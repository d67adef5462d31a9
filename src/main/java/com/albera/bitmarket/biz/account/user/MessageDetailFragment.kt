/*
 * Shows one message's title, push time, content and optional link, loaded by the id passed in the
 * fragment arguments. The MessageViewModel comes from the host activity's ViewModelProvider, so
 * any other fragment of that activity using the same ViewModel sees the same detail LiveData. The
 * detail LiveData is observed in onCreate, before onViewCreated sends the load and mark-as-read
 * requests. Each result goes through onDetailResult, which fills the views and wires the link view
 * to onLinkClicked.
 */
package com.albera.bitmarket.biz.account.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.account.data.model.MsgDetail
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.BaseApplication
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseFragment
import com.albera.core.ui.common.web.WebInfoActivity

class MessageDetailFragment : BaseFragment() {

    private var viewModel: MessageViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no activity here, viewModel stays null and every later call made through it
        // is skipped.
        activity?.let {
            viewModel = ViewModelProvider(it).get(MessageViewModel::class.java)
        }
        // The fragment, not its view, is the lifecycle owner here; onDetailResult calls
        // requireView, so it relies on the view existing whenever a value is delivered.
        viewModel?.messageDetailLiveData?.observe(this, { onDetailResult(this, it) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle, or an id of 0 (the default when the key is absent), means
        // nothing is loaded or marked read.
        val msgId =
            arguments?.run { getInt("key_message_id", 0) } ?: return
        if (msgId == 0) return
        viewModel?.loadMessageDetail(msgId)
        viewModel?.markReadAsync(msgId)
    }

    override fun getLayoutId() = R.layout.account_message_detail

    companion object {
        private fun onLinkClicked(
            data: MsgDetail,
            fragment: MessageDetailFragment,
            v: View
        ) {
            var uri = data.url!!
            // Any url starting with http, https included, is treated as a web link; any other
            // string is handed to the app-wide handler below.
            if (uri.startsWith("https") || uri.startsWith("http")) {
                val u = Uri.parse(uri)
                // Help center links open in the in-app web page, other sites in a browser.
                if (u.host == "helpcenter.example") {
                    WebInfoActivity.start(fragment.requireContext(), data.title, uri)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = u
                    fragment.startActivity(
                        Intent.createChooser(intent, "Select Browser")
                    )
                }
            } else {
                // Non-web strings go to the application's uiCommon handler; when uiCommon is null
                // nothing happens.
                BaseApplication.getInstance().uiCommon?.handleUrl(fragment.requireContext(), uri)
            }
        }

        private fun onDetailResult(
            frag: MessageDetailFragment,
            res: Resource<BaseRespondModel<MsgDetail>>
        ) {
            // Only a SUCCESS status with a non-null payload updates the views; other statuses and
            // empty payloads are ignored here.
            if (res.status == DataStatus.SUCCESS) {
                val data = res.data?.data
                if (data != null) {
                    frag.requireView().findViewById<TextView>(R.id.message_title).text =
                        data.title
                    frag.requireView().findViewById<TextView>(R.id.message_date).text =
                        DateFormatter.formatTime(data.pushTime, "yyyy-MM-dd HH:mm:ss")
                    frag.requireView().findViewById<TextView>(R.id.message_content).text =
                        data.content
                    // The link view is shown and made clickable only when url is non-null and
                    // non-empty.
                    if ((data.url?.isNotEmpty() == true)) {
                        ViewUtils.show(
                            frag.requireView().findViewById<View>(R.id.message_link)
                        )
                        frag.requireView().findViewById<TextView>(R.id.message_link).setOnClickListener {
                            onLinkClicked(data, frag, it)
                        }
                    }
                }
            }
        }

        /**
         * Stores the id under the same key that onViewCreated reads back.
         */
        fun newInstance(msgId: Int): MessageDetailFragment {
            val fragment = MessageDetailFragment()
            val args = Bundle()
            args.putInt("key_message_id", msgId)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows wallet balances as a list: a header row with the combined BTC and local totals, then one
 * row per coin that can expand to show available, in-order and estimated local amounts. The view
 * model is shared with the parent fragment, and its balance LiveData fills the `coins` list. The
 * adapter wraps that same list instance, so a refill only needs a notify to redraw. Every bind
 * reads the balance-hidden setting from `Provider` again, so a full notify is enough to switch
 * between masked and real figures. Views are looked up through a per-view cache that is emptied
 * when the view is destroyed.
 */
package com.albera.bitmarket.biz.account.assets

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R.id as ViewIds
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.FlatCoins
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.otc.OTCActivity
import com.albera.core.BaseApplication
import com.albera.core.image.url.IconUrlHelper
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseFragment
import com.albera.core.util.ActivityTracker
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideRequests
import com.albera.core.util.NumberFormatter
import com.albera.core.ext.ViewUtils as ViewVisibility
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.NoPaddingTextView

@Suppress("SpellCheckingInspection")
class FlatFragment : BaseFragment() {
    private var viewModel: AssetsViewModel? = null
    private var adapter: FlatAdapter? = null
    private val coins: ArrayList<FlatCoins> = ArrayList()
    private var fundUnit: String = ""
    /**
     * The two totals stay "0" until the first successful load, so the header shows zeros if it is
     * bound earlier.
     */
    private var btcBalance: String = "0"
    private var localBalance: String = "0"
    /**
     * Read once when the fragment is created; the header and the estimate label keep showing this
     * value until the fragment is recreated.
     */
    private var rate: String = MyApplication.getInstance().config.rate

    /**
     * Rebinds every row, the header included, so outside callers can refresh the masked or
     * unmasked figures without reloading data.
     */
    fun notifyCoinsChanged() {
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the parent fragment, so it is shared with that fragment.
        // With no parent fragment, `viewModel` stays null and no data is ever observed.
        viewModel = parentFragment?.let { ViewModelProvider(it).get(AssetsViewModel::class.java) }
        // Observed with the fragment's lifecycle, not the view's. A result that arrives before
        // `onViewCreated` still fills `coins`; the adapter shows it once it is created.
        viewModel?.getFlatBalance()?.observe(this, Observer {
            if (it.status == DataStatus.SUCCESS) {
                val respond = it.data?.data
                if (respond != null) {
                    btcBalance = respond.sumTotalBtcBalance
                    localBalance = respond.sumTotalLocalBalance
                    if (respond.walletList != null) {
                        if (respond.walletList?.isNotEmpty() == true) {
                            // Each successful load expands the first coin, so one row starts open.
                            respond.walletList!![0].isExpand = true
                        }
                        // The list is replaced rather than merged. Because the adapter holds this
                        // same instance, clearing and refilling in place keeps them in step.
                        coins.clear()
                        coins.addAll(respond.walletList!!)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.account_assets_bottom
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter receives the fragment's own list, not a copy.
        adapter = FlatAdapter(coins)
        findCachedView(ViewIds.assets_icons)?.let {
            val recycler = it as RecyclerView
            recycler.adapter = adapter
        }
    }

    inner class FlatAdapter(private val coins: List<FlatCoins>) :
        RecyclerView.Adapter<FlatAdapter.FlatViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlatViewHolder {
            // Since the view type equals the position, only position 0 gets the header layout and
            // every other position gets a coin row.
            return if (viewType == 0) {
                FlatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.account_assets_flat_header, parent, false)
                )
            } else {
                FlatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.account_assets_flat_coin, parent, false)
                )
            }
        }

        override fun onBindViewHolder(holder: FlatViewHolder, position: Int) {
            if (position == 0) {
                holder.bindHeader()
            } else {
                // Coin rows are shifted by one for the header: position 1 shows `coins[0]`.
                holder.bindCoin(coins[position - 1])
            }
        }

        // one extra row at the top for the header
        override fun getItemCount(): Int {
            return coins.size + 1
        }

        // each position is its own view type; type 0 is the header
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class FlatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bindCoin(coin: FlatCoins) {
                val icon = itemView.findViewById<ImageView>(ViewIds.flat_coin_logo)
                GlideRequests.with(itemView.context)
                    .load(IconUrlHelper.fullUrl(coin.iconUrl))
                    .placeholder(R.drawable.pic_coin_default).into(icon)

                val shortName = itemView.findViewById<NoPaddingTextView>(ViewIds.flat_coin_name)
                shortName.text = coin.coinShortName

                val s = itemView.findViewById<TextView>(ViewIds.flat_coin_full_name)
                s.text = coin.coinFullName

                val balance = itemView.findViewById<TextView>(ViewIds.flat_balance)
                // When balances are hidden, a mask replaces the total.
                balance.text =
                    if (Provider.getInstance().isBalanceHidden()) "****" else coin.totalBalance

                // An expanded row hides its top divider and shows the detail block. A collapsed
                // row reverses both, so a reused view never keeps the other state's visibility.
                if (coin.isExpand) {
                    ViewVisibility.gone(itemView.findViewById(ViewIds.flat_divide1))
                    ViewVisibility.visible(itemView.findViewById(ViewIds.flat_operate))
                    val available = itemView.findViewById<TextView>(ViewIds.flat_available)
                    available.text =
                        if (Provider.getInstance()
                                .isBalanceHidden()
                        ) "******" else NumberFormatter.format(coin.availableBalance)
                    val inOrder = itemView.findViewById<TextView>(ViewIds.flat_in_order)
                    inOrder.text = if (Provider.getInstance()
                            .isBalanceHidden()
                    ) "******" else NumberFormatter.format(coin.frozenBalance)
                    val priceFormat =
                        itemView.findViewById<TextView>(ViewIds.flat_estimate_label)
                    // The estimate label is built from the `fund_amount_format` string resource
                    // and the fragment's `rate`.
                    priceFormat.text = itemView.context.getString(
                        R.string.fund_amount_format,
                        rate
                    )
                    val price = itemView.findViewById<TextView>(ViewIds.flat_estimate)
                    price.text = if (Provider.getInstance()
                            .isBalanceHidden()
                    ) "****" else coin.totalLocalBalance
                } else {
                    ViewVisibility.visible(itemView.findViewById(ViewIds.flat_divide1))
                    ViewVisibility.gone(itemView.findViewById(ViewIds.flat_operate))
                }

                // The coins are matched by `coinShortName`. The clicked coin is flipped once for
                // each match, and every other coin is collapsed. Clicking an open row therefore
                // closes it and leaves no row open, while clicking a closed row opens it and
                // closes the rest.
                itemView.setOnClickListener(DebouncedClickListener {
                    ActivityTracker.track(hostActivity())
                    for (fc in coins) {
                        if (fc.coinShortName == coin.coinShortName) {
                            coin.isExpand = !coin.isExpand
                        } else {
                            fc.isExpand = false
                        }
                    }
                    // A full refresh is needed because the click can change the expanded state of
                    // any row, not only this one.
                    adapter?.notifyDataSetChanged()
                })
            }

            @SuppressLint("SetTextI18n")
            fun bindHeader() {
                // When balances are hidden, the local-currency line is hidden entirely and only
                // the masked BTC figure remains.
                if (Provider.getInstance().isBalanceHidden()) {
                    val currency =
                        itemView.findViewById<DINTextVIew>(ViewIds.flat_balances_currency)
                    ViewVisibility.gone(currency)
                    val btc = itemView.findViewById<TextView>(ViewIds.flat_balances_btc)
                    btc.text = "*******"
                } else {
                    val currency =
                        itemView.findViewById<DINTextVIew>(ViewIds.flat_balances_currency)
                    ViewVisibility.visible(currency)
                    val btc = itemView.findViewById<TextView>(ViewIds.flat_balances_btc)
                    btc.text = btcBalance
                    val localBc =
                        itemView.findViewById<TextView>(ViewIds.flat_balances_currency)
                    // The text is shown on the same view that is made visible above. With
                    // `localBalance` "100" and `rate` "USD", it reads " = 100 USD".
                    localBc.text = " = $localBalance $rate"
                }

                // The trade entry gets a click action only when the current language key is
                // "zh_CN". For any other key it is made non-clickable and drawn in
                // `color_secondary`.
                when (BaseApplication.getInstance().currentLanguage().localKey) {
                    "zh_CN" -> {//中文
                        itemView.findViewById<TextView>(ViewIds.flat_header_trade)
                            .setOnClickListener(DebouncedClickListener {
                                hostActivity()?.let { activity ->
                                    activity.startActivity(Intent(activity, OTCActivity::class.java))
                                }
                            })
                    }

                    else -> {//其他语言 disable
                        val header =
                            itemView.findViewById<TextView>(ViewIds.flat_header_trade)
                        header.isClickable = false
                        header.setTextColor(
                            ContextCompat.getColor(
                                hostActivity()!!,
                                R.color.color_secondary
                            )
                        )
                    }
                }

                itemView.findViewById<TextView>(ViewIds.flat_header_transfer)
                    .setOnClickListener(DebouncedClickListener {
                        // The transfer screen is started through the parent fragment, so nothing
                        // happens when there is none.
                        parentFragment?.let {
                            val tabUS = TransferActivity.Companion
                            tabUS.start(
                                it,
                                242,
                                101
                            )
                        }
                    })
            }
        }
    }

    /**
     * Created on first lookup; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view, or searches the fragment's root view and caches the result. Before
     * the view exists it returns null without caching anything. A lookup that finds nothing stores
     * null, and because null counts as a miss, that id is searched again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var found = viewCache!![id]
        if (found == null) {
            val root = view ?: return null
            found = root.findViewById(id)
            viewCache!![id] = found
        }
        return found
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the view is destroyed keeps the cache from handing back views of the old
        // hierarchy once the view is created again.
        clearViewCache()
    }
}

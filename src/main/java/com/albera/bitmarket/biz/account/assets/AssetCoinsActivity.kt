/*
 * Shows a searchable list of the user's asset coins and opens the deposit or withdraw screen for a
 * tapped coin, depending on the integer passed to start. onCreate reads that integer, and initData
 * then observes the view model's coin data. A successful result is sorted by short name into
 * displayedCoins, which is the list the adapter renders, and a copy is kept in allCoins. Typing in
 * the search box refilters displayedCoins from allCoins and rebuilds letterIndex, which the side
 * bar uses to scroll. Views that are found are cached in viewCache.
 */
package com.albera.bitmarket.biz.account.assets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id as ViewIds
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.account.data.model.AssetCoins
import com.albera.bitmarket.biz.trading.deposit.DepositActivity
import com.albera.bitmarket.biz.trading.withdraw.WithdrawActivity
import com.albera.bitmarket.util.ErrorHandler
import com.albera.bitmarket.widget.SideBar
import com.albera.core.ext.ViewUtils as ViewVisibility
import com.albera.core.image.url.IconUrlHelper
import com.albera.core.model.BaseRespondModel
import com.albera.core.model.WithdrawCoinBean
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.FontIconTextView

import java.util.Locale

/**
 * 资产页的币种列表
 *
 */
class AssetCoinsActivity : BaseActivity(), AssetCoinsAdapter.OnCoinSelectListener {

    companion object {
        /**
         * Stores keyType under "key_type", the key onCreate reads back with a default of 0.
         */
        fun start(context: Context, keyType:Int) {
            val intent = Intent(context, AssetCoinsActivity::class.java)
            intent.putExtra("key_type",keyType)
            context.startActivity(intent)
        }
    }

    private var viewModel: AssetsViewModel? = null
    /**
     * This instance is handed to the adapter, so it is only changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private val displayedCoins: MutableList<AssetCoin> = ArrayList()
    /**
     * Full sorted result, kept so each search can restart from the complete set.
     */
    private val allCoins:MutableList<AssetCoin> = ArrayList()
    private var adapter:AssetCoinsAdapter? = null
    /**
     * Maps the lowercase first letter of coinShortName to the position of the first displayed coin
     * starting with it; filled by a non-empty search or lazily by the side bar.
     */
    private var letterIndex: MutableMap<String, Int> = HashMap()
    private var keyType = 0

    /**
     * Rebuilds displayedCoins from allCoins, keeping coins whose short or full name contains
     * keyWord, ignoring case; an empty keyword restores every coin and leaves letterIndex empty.
     */
    private fun filterCoins(keyWord: String) {
        letterIndex = HashMap()
        displayedCoins.clear()
        if (TextUtils.isEmpty(keyWord)) {
            displayedCoins.addAll(allCoins)
        } else {
            // Counts matches only, so stored positions are indexes into displayedCoins; for
            // allCoins [btc, etc, eth] and keyword "et", displayed is [etc, eth] and letterIndex
            // becomes {"e": 0}.
            var index = 0
            for (coin in allCoins) {
                if (coin.coinShortName
                                .toLowerCase(Locale.ROOT)
                                .contains(
                                        keyWord.toLowerCase(Locale.ROOT)
                                )
                        || coin.coinName.toLowerCase(Locale.ROOT).contains(keyWord.toLowerCase(Locale.ROOT))) {
                    displayedCoins.add(coin)
                    val firstLetter = coin.coinShortName.toLowerCase(Locale.ROOT).substring(0, 1)
                    if (!letterIndex.containsKey(firstLetter)) {
                        letterIndex[firstLetter] = index
                    }
                    index++
                }
            }
        }
        // The adapter reads displayedCoins directly, so it must be told after each rebuild.
        adapter?.notifyDataSetChanged()
    }

    private fun createSideBarListener(): SideBar.OnTouchingLetterChangedListener {
        return object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // Shows the touched letter as received, before it is lowercased for lookup.
                val keyView = findCachedView<TextView>(ViewIds.coins_order_key)!!
                keyView.visibility = View.VISIBLE
                keyView.text = s

                // Lowercased because every letterIndex key is stored lowercase.
                @Suppress("NAME_SHADOWING") val s = s.toLowerCase(Locale.ROOT)
                if (letterIndex.containsKey(s)) {
                    val recyclerView = findCachedView<RecyclerView>(ViewIds.coins_coin_recycler_view)!!
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    linearLayoutManager!!.scrollToPositionWithOffset(letterIndex[s]!!,0)
                } else {
                    // On a miss, walks displayedCoins from the start, recording first positions
                    // for unindexed letters until the touched one appears; for [ada, btc, bnb] and
                    // "b" it records a→0 and b→1, then scrolls to 1. If no coin starts with the
                    // letter, nothing scrolls.
                    val size = displayedCoins.size
                    for (i in 0 until size) {
                        val coin = displayedCoins[i]
                        val firstLetter = coin.coinShortName.toLowerCase(Locale.ROOT).substring(0, 1)
                        if (!letterIndex.containsKey(firstLetter)) {
                            letterIndex[firstLetter] = i
                        }
                        if (letterIndex.containsKey(s)) {
                            val recyclerView = findCachedView<RecyclerView>(ViewIds.coins_coin_recycler_view)!!
                            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                            linearLayoutManager!!.scrollToPositionWithOffset(i,0)
                            break
                        }
                    }
                }
            }

            /**
             * Hides the letter overlay once the finger leaves the side bar.
             */
            override fun onTouchingEnded() {
                val keyView = findCachedView<TextView>(ViewIds.coins_order_key)
                keyView?.visibility = View.GONE
            }
        }
    }

    private fun createSearchWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //ignore
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Filters from the full current text on every change, so deleting characters
                // widens the result again.
                filterCoins(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
                //ignore
            }
        }
    }

    private fun initData() {
        viewModel = ViewModelProviders.of(this).get(AssetsViewModel::class.java)

        // Only SUCCESS fills the lists; the loading bar is hidden for every status.
        viewModel?.coinsData?.observe(this, Observer<Resource<BaseRespondModel<AssetCoins>>> {
            val coinLoading = findCachedView<ContentLoadingProgressBar>(ViewIds.coins_loading)!!
            ViewVisibility.hide(coinLoading)
            when (it!!.status) {

                DataStatus.SUCCESS -> {
                    it.data?.let {
                        if(it.success){
                            displayedCoins.clear()
                            displayedCoins.addAll(it.data.assetCoinList)

                            // Sorting before the copy gives allCoins the same order, and filtering
                            // keeps that order.
                            displayedCoins.sortWith(CoinShortNameComparator)

                            allCoins.clear()
                            allCoins.addAll(displayedCoins)
                            adapter?.notifyDataSetChanged()
                        } else{
                            // A response whose success flag is false goes to ErrorHandler, and the
                            // lists stay unchanged.
                            ErrorHandler.handle(it,this)
                        }
                    }
                }
            }
        })

        viewModel?.fetchCoins()

        // The adapter gets the same displayedCoins instance the observer fills, plus keyType.
        adapter = AssetCoinsAdapter(displayedCoins,keyType)
        adapter?.setListener(this)
        val recyclerView = findCachedView<RecyclerView>(ViewIds.coins_coin_recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun onCoinSelected(coin: AssetCoin) {
        when{
            // 161 opens the deposit screen only when canRecharge is true; 162 opens the withdraw
            // screen only when canWithdraw is true; any other keyType, including the default 0,
            // does nothing.
            keyType == 161 -> {
                if(!coin.canRecharge){
                    return
                }
                DepositActivity.start(
                        this,
                        coin.coinType,
                        coin.coinShortName,
                        coin.coinName, IconUrlHelper.resolve(
                        coin.iconUrl))
            }
            keyType == 162 -> {
                if(!coin.canWithdraw){
                    return
                }
                val bean = WithdrawCoinBean()
                bean.coinShortName = coin.coinShortName
                bean.coinName = coin.coinName
                bean.coinType = coin.coinType
                // Only a needMemo value of 1 counts as needing a memo.
                bean.isNeedMemo = coin.needMemo == 1
                bean.withdrawFee = coin.withdrawFee
                bean.minWithdrawCount = coin.minWithdrawCount
                bean.withdrawPrecision = coin.withdrawPrecision
                bean.iconUrl = coin.iconUrl

                WithdrawActivity.start(this,
                        bean)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_coins)
        keyType = intent.getIntExtra("key_type",0)
        //初始化
        initData()

        val clearSearch = findCachedView<FontIconTextView>(ViewIds.coins_clear_search)!!
        // Setting empty text fires the search watcher with "", which restores the full list.
        clearSearch.setOnClickListener { findCachedView<AppCompatEditText>(ViewIds.coins_coin_search)!!.setText("") }

        val cancelSearch = findCachedView<TextView>(ViewIds.coins_cancel_search)!!
        // Cancel leaves the screen through the normal back handling.
        cancelSearch.setOnClickListener { onBackPressed() }

        val selectBar = findCachedView<SideBar>(ViewIds.coins_select_bar)!!
        selectBar.setOnTouchingLetterChangedListener(createSideBarListener())

        val coinSearch = findCachedView<AppCompatEditText>(ViewIds.coins_coin_search)!!
        coinSearch.addTextChangedListener(createSearchWatcher())

    }

    /**
     * Created on first lookup; keys are view ids.
     */
    private var viewCache: MutableMap<Int, View?>? = null
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null entry is looked up again on the next call, so a view missing from the layout is
        // never cached as found.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        // Unchecked cast: the caller's type must match the view, or a ClassCastException is thrown
        // where the result is used.
        return view as T?
    }
}

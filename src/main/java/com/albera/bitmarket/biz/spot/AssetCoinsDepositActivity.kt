/*
 * Shows a coin list for the mode given in the "key_type" extra and acts on the coin the user taps.
 * It builds one list, displayCoins, from up to three parts tagged by coinListType: a history row
 * (0), a recommended row (1) and the full coin list sorted by short name (2), kept in that order.
 * AssetsViewModel LiveData observers feed the apply methods, which splice their rows into
 * displayCoins and hand it to AssetCoinsAdapter. A CountDownLatch counts the callbacks the mode
 * expects, and once it opens, allCoins takes the snapshot that a cleared search restores. A tap
 * either returns the coin to the caller or opens address choosing or withdrawal, and records the
 * choice through addHistory.
 */
package com.albera.bitmarket.biz.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.assets.AssetsViewModel
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.account.data.model.AssetCoins
import com.albera.bitmarket.biz.account.data.model.BalanceCoins
import com.albera.bitmarket.biz.account.data.model.Wallet
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap
import com.albera.bitmarket.biz.spot.withdraw.WithdrawActivity
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.widget.SideBar
import com.albera.core.config.http.EndpointChecker
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.FontIconTextView

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The adapter reports taps on coin rows and history entries back through the two listener
 * interfaces, which is how onCoinClick, onTrade and onClearHistory are reached.
 */
class AssetCoinsDepositActivity : BaseActivity(), AssetCoinsAdapter.CoinActionListener,
                                  AssetCoinsAdapter.SimpleTradeListener {

    companion object {
        /**
         * The mode goes in the "key_type" extra, which onCreate reads before initData branches on
         * it.
         */
        fun start(context: Context , type: Int) {
            val intent = Intent(context, AssetCoinsDepositActivity::class.java)
            intent.putExtra("key_type", type)
            context.startActivity(intent)
        }

        /**
         * Used with mode 163, where onCoinClick sends the picked coin back through setResult to
         * this fragment's request code.
         */
        fun startForResult(frag: Fragment , type: Int , requestCode: Int) {
            val intent = Intent(frag.context, AssetCoinsDepositActivity::class.java)
            intent.putExtra("key_type", type)
            frag.startActivityForResult(intent, requestCode)
        }
    }

    // 161: 充币, 162: 提币, 163: 选择币种并返回
    private var type = 0

    private var viewModel: AssetsViewModel? = null

    private var adapter: AssetCoinsAdapter? = null

    /**
     * Counts the LiveData callbacks still awaited before loading ends: 1 for mode 163 and 3
     * otherwise. Other classes can read it, but only this activity replaces it.
     */
    var latch: CountDownLatch? = null
        private set

    /**
     * The rows the adapter shows. The adapter is built on this same list, and every apply method
     * and filterCoins change it in place before calling setCoins.
     */
    private var displayCoins: MutableList<AssetCoin> = ArrayList()
    /**
     * The displayCoins snapshot taken once the latch opens. An empty search restores it, and
     * fillIconUrl looks icons up in it.
     */
    private var allCoins: MutableList<AssetCoin> = ArrayList()
    /**
     * Only the coinListType 2 rows, sorted by coinShortName. Keyword search looks here, so history
     * and recommended rows never appear in results.
     */
    private var sortedCoins: MutableList<AssetCoin> = ArrayList()
    /**
     * Maps a lower-case first letter to the row position where the side bar should scroll.
     * filterCoins rebuilds it, and onLetterChanged fills it lazily.
     */
    private var letterIndex: MutableMap<String, Int> = HashMap()


    /**
     * Runs after requestBalanceCoins, which is only requested in mode 162. It copies wallet
     * balances onto withdrawable coins and keeps those that hold funds. For example, with
     * [history, A, B, C], where A has availableBalance "1.5", B has no wallet and C has "0", the
     * list becomes [history, A].
     */
    private fun applyBalances(response: BaseRespondModel<BalanceCoins>?) {
        val availableCoins: MutableList<AssetCoin> = ArrayList()
        if (response != null && response.success) {
            val wallets = response.data.walletList
            if (!wallets.isNullOrEmpty()) {
                // Coins without canWithdraw are skipped, so they keep their old balances and are
                // never added to availableCoins.
                for (coin in displayCoins) {
                    if (!coin.canWithdraw) {
                        continue
                    }
                    val wallet = findWallet(wallets, coin)
                    if (wallet == null) {
                        coin.totalBalance = "0.0"
                        coin.totalBTCBalance = "0.0"
                        coin.totalLocalBalance = "0.0"
                        coin.availableBalance = "0.0"
                        continue
                    }
                    coin.totalBalance = wallet.totalBalance
                    coin.totalBTCBalance = wallet.totalBTCBalance
                    coin.totalLocalBalance = wallet.totalLocalBalance
                    coin.availableBalance = wallet.availableBalance
                    if (!TextUtils.isEmpty(coin.availableBalance) && coin.availableBalance.toDouble() > 0|| (!TextUtils.isEmpty(coin.totalLocalBalance) && coin.totalLocalBalance.toDouble() > 0)) {
                        availableCoins.add(coin)
                    }
                }
            }
        }
        // If no coin holds funds, or the response failed, the list stays as it was and is only
        // refreshed.
        if (availableCoins.isNotEmpty()) {
            val index = indexOfType(displayCoins, 2)
            if (index != -1) {
                // Clearing the tail from the first type 2 row also removes the kept coins from
                // displayCoins. availableCoins still holds them, so addAll puts them back as the
                // new tail.
                displayCoins.subList(index, displayCoins.size).clear()
            }
            displayCoins.addAll(availableCoins)
        }
        adapter?.setCoins(displayCoins)
    }

    /**
     * Fed by the history LiveData observer; it maintains the coinListType 0 row. A null resource
     * does nothing, and an empty list removes any existing row.
     */
    private fun applyHotCoins(data: Resource<List<SimpleTradMap>>?) {
        if (data != null) {
            val coin: AssetCoin = newEmptyCoin()
            coin.coinListType = 0
            if (data.data.isNullOrEmpty()) {
                val index = indexOfType(displayCoins, 0)
                if (index != -1) {
                    displayCoins.removeAt(index)
                }
                adapter?.setCoins(displayCoins)
                return
            }
            coin.historyOrHot = data.data!!
            synchronized(
                    displayCoins) {
                // The row is placed by the other rows that exist: it replaces an existing type 0
                // row, is appended when there is no type 1 or 2 row, and otherwise goes to index 0
                // to stay first.
                val index = indexOfType(displayCoins, 0)
                val index_1 = indexOfType(displayCoins, 1)
                val index_2 = indexOfType(displayCoins, 2)
                if (index != -1) {
                    displayCoins.set(index, coin)
                } else if (index_1 == -1 && index_2 == -1) {
                    displayCoins.add(coin)
                } else {
                    displayCoins.add(0, coin)
                }
                adapter?.setCoins(displayCoins)
            }
        }
    }

    /**
     * Maintains the coinListType 1 row. Unlike applyHotCoins, it keeps the row even when the data
     * is empty, leaving it with the empty historyOrHot list from newEmptyCoin.
     */
    private fun applyRecommendCoins(data: Resource<List<SimpleTradMap>>?) {
        if (data != null) {
            val coin: AssetCoin = newEmptyCoin()
            coin.coinListType = 1
            if (!data.data.isNullOrEmpty()) {
                coin.historyOrHot = data.data!!
            }
            synchronized(
                    displayCoins) {
                val index = indexOfType(displayCoins, 0)
                val index_1 = indexOfType(displayCoins, 1)
                val index_2 = indexOfType(displayCoins, 2)
                // Positions assume any history row sits at index 0. With neither other row,
                // append. With coins but no history, index 0. With history but no coins, append
                // after it. With both, index 1, between them.
                if (index_1 != -1) {
                    displayCoins.set(index_1, coin)
                } else if (index == -1 && index_2 == -1) {
                    displayCoins.add(coin)
                } else if (index == -1 && index_2 != -1) {
                    displayCoins.add(0, coin)
                } else if (index != -1 && index_2 == -1) {
                    displayCoins.add(coin)
                } else if (index != -1 && index_2 != -1) {
                    displayCoins.add(1, coin)
                }
                adapter?.setCoins(displayCoins)
            }
        }
    }

    /**
     * Fed by the coin-list observer. A null or empty list returns without refreshing the adapter.
     */
    private fun applyAssetCoins(data: List<AssetCoin>?) {
        if (data == null || data.isEmpty()) {
            return
        }
        synchronized(displayCoins) {
            sortedCoins.clear()
            sortedCoins.addAll(data)
            // The coins are tagged as type 2 so indexOfType can find where the coin tail starts on
            // the next update.
            for (coin in data) {
                coin.coinListType = 2
            }
            // String.compareTo is case-sensitive, so upper-case short names sort before lower-case
            // ones.
            sortedCoins.sortWith { coin_1: AssetCoin, coin_2: AssetCoin -> coin_1.coinShortName.compareTo(coin_2.coinShortName) }
            val endIndex = indexOfType(displayCoins, 0)
            val startIndex = indexOfType(displayCoins, 1)
            val subStartIndex = indexOfType(displayCoins, 2)
            // An existing coin tail is replaced wholesale. Otherwise the coins go after the header
            // rows: index 1 after one header row, index 2 after both, or appended when there is
            // none.
            if (subStartIndex != -1) {
                displayCoins.subList(subStartIndex, displayCoins.size).clear()
                displayCoins.addAll(sortedCoins)
            } else if (startIndex == -1 && endIndex == -1) {
                displayCoins.addAll(sortedCoins)
            } else if (startIndex == -1 && endIndex != -1) {
                displayCoins.addAll(1, sortedCoins)
            } else if (startIndex != -1 && endIndex != -1) {
                displayCoins.addAll(2, sortedCoins)
            } else {
                displayCoins.addAll(1, sortedCoins)
            }
            // Mode 162 skips the refresh here; the adapter is refreshed by applyBalances once the
            // balances request this callback triggers has returned.
            if (type == 161 || type == 163) {
                adapter?.setCoins(displayCoins)
            }
        }
    }

    /**
     * Copies the icon URL from the allCoins entry whose coinType equals symbolId; with several
     * matches, the last one wins. Before the latch opens, allCoins is empty and nothing is copied.
     */
    private fun fillIconUrl(t: SimpleTradMap) {
        if (allCoins.isEmpty()) {
            return
        }
        for (i in 0 until allCoins.size) {
            if (allCoins[i].coinType == t.symbolId) {
                t.iconUrl = allCoins[i].iconUrl
            }
        }
    }

    /**
     * Returns the first wallet whose coinType matches the coin's, or null for a null list, a null
     * coin or no match.
     */
    private fun findWallet(list: List<Wallet>?, coin: AssetCoin?): Wallet? {
        if (list != null) {
            for (wallet in list) {
                if (coin == null || wallet.coinType != coin.coinType) {
                    continue
                }
                return wallet
            }
        }
        return null
    }

    /**
     * Returns the first position with the given coinListType, or -1 when there is none or the list
     * is null or empty. The insertion logic above relies on -1 meaning absent.
     */
    private fun indexOfType(list: MutableList<AssetCoin>?, type: Int): Int {
        if (list == null || list.isEmpty()) {
            return -1
        }
        for (i in 0 until list.size) {
            if (list[i].coinListType == type) {
                return i
            }
        }
        return -1
    }

    /**
     * Rebuilds displayCoins for the keyword. Empty text restores the allCoins snapshot, including
     * header rows. Other text does a case-insensitive substring match on short name or full name
     * over sortedCoins.
     */
    private fun filterCoins(keyWord: String) {
        letterIndex = HashMap()
        displayCoins.clear()
        if (TextUtils.isEmpty(keyWord)) {
            displayCoins.addAll(allCoins)
        } else {
            var iPosition = 0
            for (coin in sortedCoins) {
                if (coin.coinShortName.lowercase().contains(keyWord.lowercase()) || coin.coinName.lowercase().contains(
                                keyWord.lowercase())) {
                    displayCoins.add(coin)
                    // iPosition counts matches only, so each letter maps to its first position in
                    // the filtered list the adapter is about to show.
                    val key = coin.coinShortName.lowercase().substring(0, 1)
                    if (!letterIndex.containsKey(key)) {
                        letterIndex[key] = iPosition
                    }
                    iPosition++
                }
            }
        }
        adapter?.setCoins(displayCoins)
    }

    private fun createSideBarListener(): SideBar.OnTouchingLetterChangedListener {
        return object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchEnd() {
                if (findViewById<TextView?>(R.id.coins_order_key) != null) {
                    findViewById<TextView>(R.id.coins_order_key).visibility = View.GONE
                }
            }

            /**
             * Shows the touched letter and scrolls its first row to the top. If letterIndex has no
             * entry, displayCoins is scanned from the start, recording first positions along the
             * way until a row with that letter is reached.
             */
            override fun onLetterChanged(letter: String) {
                findViewById<TextView>(R.id.coins_order_key).visibility = View.VISIBLE
                findViewById<TextView>(R.id.coins_order_key).text = letter
                if (letterIndex.containsKey(letter.lowercase())) {
                    val selectionPosition = letterIndex.get(letter.lowercase())
                    val layoutManager: LinearLayoutManager = findViewById<RecyclerView>(
                            R.id.coins_coin_recycler_view).layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(selectionPosition!!, 0)
                } else {
                    // If no row starts with the letter, the scan ends without scrolling, but the
                    // positions it recorded stay in letterIndex for later touches.
                    for (index in 0 until displayCoins.size) {
                        val key = displayCoins[index].coinShortName.lowercase().substring(0, 1)
                        if (!letterIndex.containsKey(key)) {
                            letterIndex[key] = index
                        }
                        if (letterIndex.containsKey(letter.lowercase())) {
                            val layoutManager: LinearLayoutManager = findViewById<RecyclerView>(
                                    R.id.coins_coin_recycler_view).layoutManager as LinearLayoutManager
                            layoutManager.scrollToPositionWithOffset(index, 0)
                            break
                        }
                    }
                }
            }
        }
    }

    private fun createSearchWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            /**
             * Each keystroke toggles the clear button and filters again; filterCoins replaces
             * letterIndex, so side bar positions follow the current results.
             */
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (TextUtils.isEmpty(charSequence)) {
                    findViewById<FontIconTextView>(R.id.coins_clear_search).visibility = View.GONE
                } else {
                    findViewById<FontIconTextView>(R.id.coins_clear_search).visibility = View.VISIBLE
                }
                filterCoins(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable) {}
        }
    }

    /**
     * A blank header row; callers set coinListType and, when there is data, historyOrHot.
     */
    private fun newEmptyCoin(): AssetCoin {
        return AssetCoin(false, false, "", "#",
            "", 0, "", "", 0, ArrayList(), "", 0)
    }

    /**
     * Each branch must register its observers before the request calls, and the adapter is
     * attached before any apply method calls setCoins.
     */
    private fun initData() {
        if (type == 163) {
            // In mode 163, history is not loaded here, so whichever of the coin-list or history
            // callbacks comes first opens the latch.
            latch = CountDownLatch(1)
            viewModel = ViewModelProviders.of(this).get(AssetsViewModel::class.java)
            viewModel?.coinListState?.observe(this, Observer { b: Resource<BaseRespondModel<AssetCoins>> ->
                if (b.status == DataStatus.SUCCESS) {
                    val model = b.data
                    if (model != null) {
                        if (model.success) {
                            applyAssetCoins(model.data.assetCoinList)
                        } else {
                            ErrorResponseHandler.showErrorDialog(model, this@AssetCoinsDepositActivity)
                        }
                    }
                }
                // Counts down even on failure, so loading still ends when the request fails.
                latch!!.countDown()
            })
            adapter = AssetCoinsAdapter(displayCoins, type)
            adapter?.setCoinListener(this)
            adapter?.setTradeListener(this)

            findViewById<RecyclerView>(R.id.coins_coin_recycler_view).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.coins_coin_recycler_view).adapter = adapter
            viewModel?.historyTradMapsLiveData?.observe(this) { b ->
                if (b.status === DataStatus.SUCCESS) {
                    applyHotCoins(b as Resource<List<SimpleTradMap>>)
                } else {
                    Toast.makeText(this, com.alsavo.bitmarket.R.string.sys_error, Toast.LENGTH_SHORT).show()
                }
                latch!!.countDown()
            }
            viewModel?.requestAssetCoins()
        } else {
            // The three expected callbacks are the coin list, history, and either the popular list
            // (mode 161) or the balances (mode 162), since only those requests are made per mode.
            latch = CountDownLatch(3)
            viewModel = ViewModelProviders.of(this).get(AssetsViewModel::class.java)
            viewModel?.coinListState?.observe(this, Observer { b: Resource<BaseRespondModel<AssetCoins>> ->
                        if (b.status === DataStatus.SUCCESS) {
                            val model = b.data
                            if (model != null) {
                                if (model.success) {
                                    applyAssetCoins(model.data.assetCoinList)
                                } else {
                                    ErrorResponseHandler.showErrorDialog(model, this@AssetCoinsDepositActivity)
                                }
                            }
                        }
                        // Balances are requested only after the coin list has been applied,
                        // because applyBalances works on the coins already in displayCoins.
                        if (type == 162) {
                            viewModel?.requestBalanceCoins()
                        }
                        latch!!.countDown()
                    })
            adapter = AssetCoinsAdapter(displayCoins, type)
            adapter?.setCoinListener(this)
            adapter?.setTradeListener(this)
            findViewById<RecyclerView>(R.id.coins_coin_recycler_view).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.coins_coin_recycler_view).adapter = adapter
            viewModel?.historyTradMapsLiveData?.observe(this) { b: Resource<out Any> ->
                if (b.status === DataStatus.SUCCESS) {
                    applyHotCoins(b as Resource<List<SimpleTradMap>>)
                } else {
                    Toast.makeText(this, com.alsavo.bitmarket.R.string.sys_error, Toast.LENGTH_SHORT).show()
                }
                latch!!.countDown()
            }
            viewModel?.popularTradMapsLiveData?.observe(this) { b: Resource<out Any> ->
                if (b.status === DataStatus.SUCCESS) {
                    applyRecommendCoins(b as Resource<List<SimpleTradMap>>?)
                } else {
                    Toast.makeText(this, com.alsavo.bitmarket.R.string.sys_error, Toast.LENGTH_SHORT).show()
                }
                latch!!.countDown()
            }
            viewModel?.balanceCoinsLiveData?.observe(this) { b: Resource<out Any> ->
                if (b.status === DataStatus.SUCCESS) {
                    applyBalances(b.data as BaseRespondModel<BalanceCoins>?)
                } else {
                    Toast.makeText(this, com.alsavo.bitmarket.R.string.sys_error, Toast.LENGTH_SHORT).show()
                }
                latch!!.countDown()
            }
            viewModel?.requestAssetCoins()
            viewModel?.loadHistoryTradMaps(type)
            if (type == 161) {
                viewModel?.requestPopularTradMaps()
            }
        }

        // Waits off the main thread so the UI is not blocked, then takes the allCoins snapshot and
        // hides the spinner back on the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            latch!!.await()
            runOnUiThread {
                allCoins.clear()
                allCoins.addAll(displayCoins)
                findViewById<ContentLoadingProgressBar>(R.id.coins_loading).visibility = View.GONE
            }
        }
    }

    override fun onClearHistory(from: Int) {
        viewModel?.clearHistory(from)
    }

    /**
     * Mode 163 returns the coin type and name without checking canRecharge. Modes 161 and 162
     * ignore coins where canRecharge is false.
     */
    override fun onCoinClick(coin: AssetCoin, from: Int) {
        if (from == 163) {
            // 返回所选币种
            val intent = Intent()
            intent.putExtra("result_coin_type" , coin.coinType)
            intent.putExtra("result_coin_name" , coin.coinName)
            setResult(RESULT_OK , intent)
            finish()
            return
        }
        if (!coin.canRecharge) {
            return
        }
        if (from == 161) {
            AddressChooseActivity.start(this, from, coin.coinType, coin.coinShortName,
                    coin.coinName, EndpointChecker.resolveUrl(coin.iconUrl))
            // The choice is recorded under the same mode, then the activity closes so back
            // navigation skips the list.
            viewModel?.addHistory(SimpleTradMap(coin.coinType, coin.coinShortName, false), from)
            finish()
        } else if (from == 162) {
            WithdrawActivity.start(this, coin.coinType, coin.coinShortName)
            SensorsTracker.AssetTracker.trackWithdrawalClick("资产", coin.coinShortName)
            viewModel?.addHistory(SimpleTradMap(coin.coinType, coin.coinShortName, false), from)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.spot_account_coins)
        // Read before initData, since initData picks its observers and requests by this value.
        type = intent.getIntExtra("key_type", 0)
        initData()
        findViewById<FontIconTextView>(R.id.coins_clear_search).setOnClickListener { v ->
            findViewById<AppCompatEditText>(R.id.coins_coin_search).setText("")
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        findViewById<TextView>(R.id.coins_cancel_search).setOnClickListener { v ->
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        findViewById<SideBar>(R.id.coins_select_bar).setOnTouchingLetterChangedListener(createSideBarListener())
        findViewById<AppCompatEditText>(R.id.coins_coin_search).addTextChangedListener(createSearchWatcher())
    }

    override fun onDestroy() {
        // Counts the latch down to zero so the awaiting coroutine is released when the screen
        // closes before loading ends.
        latch?.let { while (it.count > 0) it.countDown() }
        super.onDestroy()
    }

    override fun onTrade(simpleTradMap: SimpleTradMap, from: Int) {
        // Called first so the icon URL passed to AddressChooseActivity comes from the loaded coin
        // list.
        fillIconUrl(simpleTradMap)
        if (from == 161) {
            AddressChooseActivity.start(this, from, simpleTradMap.symbolId, simpleTradMap.symbolName,
                    simpleTradMap.symbolName, EndpointChecker.resolveUrl(simpleTradMap.iconUrl))
            finish()
        } else if (from == 162) {
            WithdrawActivity.start(this, simpleTradMap.symbolId, simpleTradMap.symbolName)
            finish()
        }
        // Runs after finish(), since finish does not return early; history is recorded for any
        // mode, including ones that open no screen.
        viewModel?.addHistory(SimpleTradMap(simpleTradMap.symbolId, simpleTradMap.symbolName, false), from)
    }
}

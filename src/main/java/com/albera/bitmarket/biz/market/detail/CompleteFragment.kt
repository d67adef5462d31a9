/*
 * Shows up to 20 latest trades for one symbol, fed by WebSocket "trade" messages. The listener is
 * added in `onResume` and removed in `onPause`. A message with `firstSubscribe` "0" resets the
 * list from a snapshot. Later batches are either prepended at once or buffered in `trades` for
 * `flushTrades`. `setUserVisibleHint` schedules a flush 800 ms after the page becomes visible and
 * cancels it when the page is hidden.
 */
package com.albera.bitmarket.biz.market.detail

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.modle.Complete
import com.albera.bitmarket.biz.market.data.modle.WSComplete
import com.albera.bitmarket.biz.market.widget.CompleteItemView
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.ui.BaseFragment
import kotlinx.android.synthetic.main.market_complete.*

class CompleteFragment : BaseFragment(), ResponseListener {
    // Bound to the main looper, so the delayed flush runs on the UI thread.
    private val handler= Handler(Looper.getMainLooper())
    private var symbol = 0
    private var visible = false
    // True only while `flushTrades` is draining; during that time, new batches go to the buffer
    // instead of being inserted as views.
    private var loading = false
    // Trades waiting to be displayed; `flushTrades` empties this list.
    private var trades=ArrayList<Complete>()
    // Created once so the same Runnable can be both posted and removed.
    private var pendingFlush: Runnable? = null

    override fun getLayoutId(): Int {
        return R.layout.market_complete
    }

    companion object {
        fun newInstance(symbol: Int): CompleteFragment {
            val fragment = CompleteFragment()
            val args = Bundle()
            args.putInt("key_symbol", symbol)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            symbol = it.getInt("key_symbol",0)
        }
        pendingFlush = Runnable { flushTrades() }
    }

    override fun onPause() {
        super.onPause()
        WebSocketClient.getInstance().removeListener(this)
    }

    override fun onResume() {
        super.onResume()

        WebSocketClient.getInstance().addListener(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        this.visible=isVisibleToUser
        // If this is called before `onCreate`, `pendingFlush` is still null and nothing is
        // scheduled.
        pendingFlush?.run {
            if(isVisibleToUser){
                handler.postDelayed(this,800)
            }else{
                handler.removeCallbacks(this)
            }
        }
    }

    override fun onResponse(response: WsResponse) {
        if ("trade" == response.getString("subscribe")) {
            val complete = response.parse(WSComplete::class.java)
            // Drops messages that fail to parse, belong to another symbol, carry no trades or
            // arrive while the fragment is detached; the response is still recycled.
            if (complete == null || complete.symbol != symbol || complete.data == null || complete.data.trades.isEmpty() || context == null) {
                response.recycle()
                return
            }
            val trades = complete.data.trades

            // "0" is handled as a full snapshot: the rows and buffer are cleared and `visible` is
            // forced to true so the flush below runs.
            if ("0" == complete.firstSubscribe) {
                complete_container.removeAllViews()
                this.trades.clear()
                visible=true
                // For example, 35 trades keep the first 20. Reversing them means `flushTrades`,
                // which inserts each row at the top, ends with the first trade on top.
                if (trades.size > 20) {
                    this.trades.addAll(trades.subList(0, 20))
                } else {
                    this.trades.addAll(trades)
                }
                this.trades.reverse()
                this@CompleteFragment.flushTrades()
            } else if(this.visible){
                if(!loading){
                    // Insert from the last trade to the first so the first one ends up on top.
                    for (i in trades.size - 1 downTo 0) {
                        val view = CompleteItemView(requireContext())
                        view.setData(trades[i])
                        complete_container.addView(view, 0)
                        // Adding a row at the top can make 21 children; the bottom row is then
                        // dropped.
                        if (complete_container.childCount == 21) {
                            complete_container.removeViewAt(20)
                        }
                    }
                }else{
                    this.trades.addAll(trades)
                }

            }else{
                // While hidden, batches pile up here until the next flush.
                this.trades.addAll(trades)
            }

        }
        response.recycle()
    }

    private fun flushTrades(){
        // Returns without work when hidden or detached, and the buffer is kept.
        if(!visible) {
            return
        }
        if(context==null){
            return
        }
        loading=true
        // The buffer is copied and cleared before the views are built, so batches added meanwhile
        // go into a fresh list and are picked up by the next loop pass.
        while(trades.size>0){
            val tmp=ArrayList<Complete>()
            tmp.addAll(trades)
            trades.clear()
            for(trade in tmp){
                val view=CompleteItemView(requireContext())
                view.setData(trade)
                complete_container.addView(view,0)
                // The list shows at most 20 rows.
                if(complete_container.childCount==21){
                    complete_container.removeViewAt(20)
                }
            }
        }
        loading=false
    }
}

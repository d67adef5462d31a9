/*
 * Hosts the spot trading screen. start puts a symbol id and a buy flag into the intent, and
 * onCreate reads them back to add an ExchangeSpotFragment to the container.
 */
package com.albera.bitmarket.biz.trading.exchange

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id as alberaId
import com.albera.core.ui.BaseActivity

class ExchangeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trading_exchange_container)

        this.setupToolbar(findViewById<Toolbar>(alberaId.exchange_toolbar))

        val intent = this.intent
        // The spot fragment is added only when an intent is present and no saved state is being restored.
        if (intent != null && savedInstanceState == null) {
            // If the extras are missing, symbol id 53 and the buy side are used.
            val symbolId = intent.getIntExtra("key_symbol_id", 53)
            val isBuy = intent.getBooleanExtra(IS_BUY, true)

            val fragment = ExchangeSpotFragment.create(symbolId, isBuy)
            supportFragmentManager.beginTransaction()
                    .add(R.id.exchange_spot_container, fragment)
                    .commit()
        }

    }
    companion object {
        const val IS_BUY = "key_is_buy"
        fun start(context: Context, symbolId:Int, isBuy:Boolean) {
            val intent:Intent = Intent(context, ExchangeActivity::class.java)
            intent.putExtra("key_symbol_id", symbolId)
            intent.putExtra(IS_BUY, isBuy)
            // A context that is not an Activity can start an activity only with
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity){
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}

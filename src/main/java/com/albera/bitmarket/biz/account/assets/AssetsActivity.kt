/*
 * Hosts the assets screen: it sets up the toolbar, routes the history label to
 * TradingCryptoHistoryActivity, and places AssetsFragment2 in the container.
 */
package com.albera.bitmarket.biz.account.assets

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.trading.history.TradingCryptoHistoryActivity
import com.albera.core.ui.BaseActivity

class AssetsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_assets_container)

        val toolbar: Toolbar = findViewById(R.id.assets_toolbar)
        setupToolbar(toolbar)

        findViewById<TextView>(R.id.assets_history).setOnClickListener(this::openTradingHistory)

        // 添加第一级 fragment
        if (savedInstanceState == null) {
            // This runs only on first creation, because after recreation the fragment manager
            // restores the fragment itself, and adding it again would stack a duplicate.
            supportFragmentManager.beginTransaction()
                .add(R.id.assets_container, AssetsFragment2())
                .commit()
        }
    }

    private fun openTradingHistory(view: View) {
        TradingCryptoHistoryActivity.start(this)
    }
}

/*
 * Hosts a withdraw history list by embedding HistoryDWFragment with its search hidden, filtered by
 * the coin type from the intent.
 */
package com.albera.bitmarket.biz.trading.withdraw

import android.os.Bundle
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.trading.history.HistoryDWFragment
import com.albera.core.util2.gone
import com.albera.core.util2.visible as show
import com.albera.core.ui.BaseActivity
import kotlinx.android.synthetic.main.trading_withdraw_history.*

class WithdrawHistoryActivity : BaseActivity() {

    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trading_withdraw_history)
        setupToolbar(withdraw_history_toolbar)
        intent?.let { intent ->
            withdraw_history_container.show()
            withdraw_history_empty.gone()
            // A missing key_coin_type extra gives 0.
            val fragment = HistoryDWFragment.newInstance(
                    2,
                    intent.getIntExtra("key_coin_type", 0))
            fragment.setSearchHidden(true)
            // On recreation the fragment manager restores the fragment added earlier, so adding
            // again would stack a duplicate. The newly built instance is then just dropped.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                        .add(R.id.withdraw_history_container, fragment)
                        .commit()
            }
        }
    }
}

/*
 * Opens a detail screen for one held earn product. createIntent packs the type, coin, product, sum
 * id and auto-subscribe flag into extras. onCreate reads them back through getters with defaults
 * and shows exactly one fragment. Flexible products get FlexibleDetailFrag built from the coin and
 * product. Every other type gets FixedDetailFrag built from the type and sum id.
 */
package com.albera.bitmarket.biz.earn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.albera.core.ui.BaseFragmentsActivity

class HoldingProductDetailActivity : BaseFragmentsActivity() {

    companion object {
        /**
         * sumId may be null, and getSumId turns a null or missing extra into "".
         */
        fun createIntent(
            context: Context,
            type: String,
            coinId: String,
            coinName: String,
            productId: String,
            autoSubscribe: Boolean,
            sumId: String?
        ): Intent {
            val intent = Intent(context, HoldingProductDetailActivity::class.java)
            intent.putExtra("arg_earn_type", type)
            intent.putExtra("arg_coin_id", coinId)
            intent.putExtra("arg_coin_name", coinName)
            intent.putExtra("arg_product_id", productId)
            intent.putExtra("arg_sum_id", sumId)
            intent.putExtra("arg_auto_subscribe", autoSubscribe)
            return intent
        }
    }

    private fun createDetailFragment(
        type: String,
        coinId: String,
        coinName: String,
        productId: String,
        sumId: String,
        autoSubscribe: Boolean
    ): Fragment {
        // The comparison is exact and case-sensitive. getEarnType defaults to "flexible" when the
        // extra is absent, so an intent without a type opens the flexible detail.
        return if (type.equals("flexible")) {
            FlexibleDetailFrag.create(coinId, coinName, productId)
        } else {
            FixedDetailFrag.newInstance(type, sumId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.showFragment(
            createDetailFragment(
                getEarnType(),
                getCoinId(),
                getCoinName(),
                getProductId(),
                getSumId(),
                isAutoSubscribe()
            )
        )
    }

    private fun isAutoSubscribe(): Boolean {
        // A missing extra reads as false.
        return intent.getBooleanExtra("arg_auto_subscribe", false);
    }

    private fun getCoinId(): String {
        return intent.getStringExtra("arg_coin_id") ?: ""
    }

    private fun getCoinName(): String {
        return intent.getStringExtra("arg_coin_name") ?: ""
    }

    private fun getProductId(): String {
        return intent.getStringExtra("arg_product_id") ?: ""
    }

    private fun getSumId(): String {
        return intent.getStringExtra("arg_sum_id") ?: ""
    }

    private fun getEarnType(): String {
        // Unlike the other getters, a missing type falls back to "flexible" rather than "".
        return intent.getStringExtra("arg_earn_type") ?: "flexible"
    }
}

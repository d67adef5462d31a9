/*
 * Supplies AddressChooseActivity with its deposit-address request by delegating to the trading
 * deposit service.
 */
package com.albera.bitmarket.biz.spot

import androidx.lifecycle.ViewModel
import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.DepositAddress
import com.albera.core.BaseApplication
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.StateLiveData

class AddressChooseViewModel : ViewModel() {

    /**
     * Returns the service's StateLiveData for this coin and passes along the local key from the
     * application's local config.
     */
    fun loadDepositAddress(coinType: Int): StateLiveData<BaseRespondModel<DepositAddress>> {
        return TradingDataManager
                .getInstance()
                .depositService
                .queryDepositAddress(coinType, BaseApplication.getApplication().mLocalConfig.localKey)
    }
}

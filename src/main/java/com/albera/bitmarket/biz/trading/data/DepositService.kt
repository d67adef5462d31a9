package com.albera.bitmarket.biz.trading.data

import com.albera.bitmarket.biz.trading.data.model.DepositAddress
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.StateLiveData
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 充值地址获取接口
 */
interface DepositService {

    /**
     * @param coinId 币种id
     * @param local 偏好语言
     */
    @GET("asset/address/deposit")
    fun queryDepositAddress(@Query("coinId") coinId: Int, @Query("local") local: String):
            StateLiveData<BaseRespondModel<DepositAddress>>
}

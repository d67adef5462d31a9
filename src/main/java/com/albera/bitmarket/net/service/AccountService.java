/*
 * Declares Retrofit endpoints for creating and deleting withdrawal addresses, reading bill details
 * and fetching an account memo. Each path resolves against the base URL of the Retrofit instance
 * that builds this interface. Most methods return RxJava Observables, which send nothing until
 * subscribed. createWithdrawAddr returns a Call that must be executed or enqueued.
 */
package com.albera.bitmarket.net.service;

import com.albera.bitmarket.biz.trading.history.bean.WithdrawDetail;
import com.albera.bitmarket.net.response.AccountBillDetailResp;
import com.albera.bitmarket.net.response.AccountMemoResp;
import com.albera.bitmarket.net.response.BaseResp;
import com.albera.core.model.BaseRespondModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface AccountService {

    /**
     * 创建提币地址
     */
    @FormUrlEncoded
    @POST("asset/account/create/coinWithdrawlAddr")
    Call<BaseRespondModel<Object>> createWithdrawAddr(@FieldMap Map<String, Object> args);

    /**
     * 删除提币地址
     */
    @FormUrlEncoded
    @POST("asset/account/delete/coinWithdrawlAddr")
    Observable<BaseResp> deleteAddr(@FieldMap Map<String, Object> args);

    /**
     * 账单信息
     */
    @GET("asset/account/query/withdrawlById")
    Observable<AccountBillDetailResp> getBillDetail(@Query("withdrawId") long id, @Query("timestamp") long timestamp, @Query("sign") String sign);

    /**
     * QueryMap sends each map entry as a query parameter. Retrofit throws on a null key or value
     * in the map.
     */
    @GET("asset/account/memo")
    Observable<AccountMemoResp> accountMemo(@QueryMap  Map<String, Object> map);

    /**
     * This overload of getBillDetail takes only an id and targets a different endpoint from the
     * three-argument version. The argument list alone decides which request is made.
     */
    @GET("buy-sell-crypto/order-detail")
    Observable<BaseRespondModel<WithdrawDetail>> getBillDetail(@Query("id") long id);
}

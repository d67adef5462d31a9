/*
 * Declares one Retrofit endpoint that checks whether a registration name is available, returning
 * the BaseResp envelope through an RxJava Observable.
 */
package com.albera.bitmarket.net.service;

import com.albera.bitmarket.net.response.BaseResp;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface LoginServes {
    /**
     * 验证用户名是否可用
     */
    @GET("api/v3/user_login_name")
    Observable<BaseResp> checkRegistName(@Query("regName") String regName, @Query("regType") int regType, @Query("checkType") int checkType, @Query("areaCode") String areaCode);

}

/*
 * Declares Retrofit endpoints for sending verification codes, binding or replacing phone, email
 * and Google authenticator checks, KYC records, file upload, invite-reward queries and logout.
 * Form posts use @FieldMap: callers build a Map of fields, and Retrofit encodes each entry,
 * throwing if a key or value is null. Every method returns an RxJava Observable, so no request
 * goes out until it is subscribed. Responses use two envelope styles, BaseResp subclasses and the
 * generic BaseRespondModel<T> wrapper.
 */
package com.albera.bitmarket.net.service;

import com.albera.bitmarket.biz.account.data.model.InviteBmxRewardResp;
import com.albera.bitmarket.net.response.BaseResp;
import com.albera.bitmarket.net.response.EmailBindResult;
import com.albera.bitmarket.net.response.GABindResult;
import com.albera.bitmarket.net.response.InviteRewardFlowsResp;
import com.albera.bitmarket.net.response.InviteRewardResp;
import com.albera.bitmarket.net.response.InviteUsersResp;
import com.albera.bitmarket.net.response.LoginResp;
import com.albera.bitmarket.net.response.PhoneBindResult;
import com.albera.bitmarket.net.response.UploadResp;
import com.albera.bitmarket.net.response.UserAddValidateGoogleResp;
import com.albera.bitmarket.net.response.UserKycResp;
import com.albera.core.model.BaseRespondModel;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Paths starting with api/v3/ and with user-center/ are both relative, so both resolve against the
 * single base URL of the Retrofit instance that creates this interface.
 */
public interface UserServes {



    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("api/v3/user_send_message_code")
    Observable<BaseResp> sendPhoneCode(@FieldMap Map<String, Object> args);

    /**
     * 发送邮箱验证码
     */
    @FormUrlEncoded
    @POST("api/v3/user_send_mail_code")
    Observable<BaseResp> sendEmailCode(@FieldMap Map<String, Object> args);

    /**
     * 取消安全设置
     */
    @FormUrlEncoded
    @POST("api/v3/user_modify_security")
    Observable<LoginResp> unbindValidate(@FieldMap Map<String, Object> args);

    /**
     * 添加安全验证手机
     */
    @FormUrlEncoded
    @POST("user-center/phone-bind")
    Observable<BaseRespondModel<PhoneBindResult>> bindValidatePhone(@FieldMap Map<String, Object> args);

    /**
     * 添加安全验证邮箱
     */
    @FormUrlEncoded
    @POST("user-center/email-bind")
    Observable<BaseRespondModel<EmailBindResult>> bindValidateEmail(@FieldMap Map<String, Object> args);

    /**
     * 添加安全验证谷歌
     */
    @FormUrlEncoded
    @POST("user-center/google-bind")
    Observable<BaseRespondModel<GABindResult>> bindValidateGoogle(@FieldMap Map<String, Object> args);

    /**
     * 更换安全验证手机
     */
    @FormUrlEncoded
    @POST("user-center/phone-replace")
    Observable<BaseRespondModel<PhoneBindResult>> rebindValidatePhone(@FieldMap Map<String, Object> args);

    /**
     * 更换安全验证邮箱
     */
    @FormUrlEncoded
    @POST("user-center/email-replace")
    Observable<BaseRespondModel<EmailBindResult>> rebindValidateEmail(@FieldMap Map<String, Object> args);

    /**
     * 更换安全验证谷歌
     */
    @FormUrlEncoded
    @POST("user-center/google-replace")
    Observable<BaseRespondModel<GABindResult>> rebindValidateGoogle(@FieldMap Map<String, Object> args);

    /**
     * 生成谷歌验证信息
     */
    @FormUrlEncoded
    @POST("user-center/google-generate")
    Observable<UserAddValidateGoogleResp> addValidateGoogle(@FieldMap Map<String, Object> args);

    /**
     * 添加KYC信息
     */
    @FormUrlEncoded
    @POST("user-center/kyc-create")
    Observable<BaseResp> bindValidateKyc(@FieldMap Map<String, Object> args);

    @Multipart
    @POST
    Observable<UploadResp> fileUpload(@Url String url, @Part MultipartBody.Part file);

    /**
     * 获取KYC信息
     */
    @GET("user-center/kyc-info")
    Observable<UserKycResp> getUserKyc();

    /**
     * 获取BMX冻结奖励记录
     *
     */
    @GET("api/v3/registration_frozen_history")
    Observable<InviteBmxRewardResp> getBmxReward();

    /**
     * 获取返佣总额
     *
     */
    @GET("api/v3/user_query_returnfee_total")
    Observable<InviteRewardResp> getRewardTotal();

    /**
     * 获取返佣排名
     *
     */
    @GET("api/v3/user_query_returnfee_ranking")
    Observable<BaseResp> getRewardRanking();

    /**
     * 获取当前返佣流水
     *
     */
    @GET("api/v3/user_query_current_return_flow")
    Observable<InviteRewardFlowsResp> getRewardFlow();

    /**
     * 获取返佣明细
     *
     */
    @GET("api/v3/user_query_user_returnfee_flows")
    Observable<InviteRewardFlowsResp> getInviteReward(@Query("fromTimestamp") long fromTimestamp, @Query("toTimestamp") long toTimestamp,
                                                      @Query("currentPage") int currentPage, @Query("sizePage") int sizePage);

    /**
     * 获取邀请用户
     *
     */
    @FormUrlEncoded
    @POST("api/v3/user_query_invite")
    Observable<InviteUsersResp> getInviteUsers(@FieldMap Map<String,Object> args);


    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST("user-center/token/logout")
    Observable<BaseResp> logout(@Field("token") String token);

}

/*
 * Declares form-encoded POST endpoints for WeChat sign-in and for binding a WeChat openid to a
 * phone number. Both return a WechatUserDto inside CommonResponse.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.WechatUserDto;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WechatService {

    /**
     * Sends only the code obtained from WeChat.
     */
    @FormUrlEncoded
    @POST("wechat/login")
    public Call<CommonResponse<WechatUserDto>> login(@Field("code") String code);

    /**
     * Posts the phone number, code and openid together as form fields.
     */
    @FormUrlEncoded
    @POST("wechat/bind_openid")
    public Call<CommonResponse<WechatUserDto>> bind(@Field("tel") String tel,
                                                    @Field("code") String code,
                                                    @Field("openid") String openid);

}

/*
 * Declares one GET endpoint that requests a verification code for a mobile number placed in the
 * URL path.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.CommonResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SmsService {
    @GET("sms/verify_code/{mobile}")
    public Call<CommonResponse<Object>> send(@Path("mobile") String mobile);
}

/*
 * Declares the Retrofit endpoints for account login, listing, renaming and office-manager lookup,
 * each resolved against the base URL of whichever Retrofit instance builds it. A method only
 * builds a Call; nothing is sent until the caller executes or enqueues it, and each reply is
 * unwrapped from CommonResponse.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.AuthLoginDto;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.UserDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountService {
    /**
     * Every login argument goes as a form field in the POST body; Retrofit leaves out a field
     * whose value is null.
     */
    @FormUrlEncoded
    @POST("login")
    public Call<CommonResponse<AuthLoginDto>> login(@Field("tel") String tel,
                                                    @Field("password") String password,
                                                    @Field("code") String code,
                                                    @Field("type") String type,
                                                    @Field("isMobile") String isMobile,
                                                    @Field("locInfo") String locInfo,
                                                    @Field("jDeviceId") String jDeviceId,
                                                    @Field("platform") String platform);

    /**
     * Paging is controlled by pageAt and pageLimit, and where is passed through as an opaque
     * string.
     */
    @GET("account/list")
    public Call<CommonResponse<List<UserDto>>> list(@Query("where") String where,
                                                    @Query("pageAt") int pageAt,
                                                    @Query("pageLimit") int pageLimit);

    /**
     * Sends only the account id and the new name.
     */
    @FormUrlEncoded
    @POST("account/edit")
    public Call<CommonResponse<Object>> editName(@Field("id") int id,
                                                 @Field("name") String name);

    /**
     * The customerId argument fills the {id} path segment, URL-encoded by Retrofit.
     */
    @GET("account/get_office_manager/{id}")
    public Call<CommonResponse<List<UserDto>>> getOfficeManager(@Path("id") int customerId);
}

/*
 * Declares the customer endpoints: paged listing, detail lookup, create, edit and audit. Listing
 * and detail use GET with query or path values, while add, edit and audit post form-encoded
 * bodies. The add and edit forms carry the same fields, with edit adding the record id, so a
 * change to one field set usually needs the same change in the other.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.CustomerDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CustomerService {
    /**
     * Both list overloads hit the same customer/list path; this one sends no order parameter.
     */
    @GET("customer/list")
    public Call<CommonResponse<List<CustomerDto>>> list(@Query("where") String where,
                                                         @Query("pageAt") int pageAt,
                                                         @Query("pageLimit") int pageLimit);

    /**
     * Same path with an extra order query value; passing a null order makes it equal to the
     * shorter overload, since Retrofit drops null query values.
     */
    @GET("customer/list")
    public Call<CommonResponse<List<CustomerDto>>> list(@Query("where") String where,
                                                        @Query("order") String order,
                                                        @Query("pageAt") int pageAt,
                                                        @Query("pageLimit") int pageLimit);

    /**
     * Even a single-record lookup returns its result wrapped in a list.
     */
    @GET("customer/detail/{id}")
    public Call<CommonResponse<List<CustomerDto>>> detail(@Path("id") int id);

    /**
     * The numeric ids and codes are primitive ints, so they are always sent, even as 0; the three
     * trailing String fields can be null and are then left out of the form.
     */
    @FormUrlEncoded
    @POST("customer/add")
    public Call<CommonResponse<Object>> add(@Field("name") String name,
                                            @Field("provinceId") int provinceId,
                                            @Field("cityId") int cityId,
                                            @Field("districtId") int districtId,
                                            @Field("address") String address,
                                            @Field("status") int status,
                                            @Field("channelId") int channelId,
                                            @Field("type") int type,
                                            @Field("salesStaffId") int salesStaffId,
                                            @Field("salesManageId") int salesManageId,
                                            @Field("suppliers") String suppliers,
                                            @Field("contactPersons") String contactPersons,
                                            @Field("brandIds") String brandIds);
    /**
     * Matches the add form field for field with the id first; the int fields are likewise always
     * sent.
     */
    @FormUrlEncoded
    @POST("customer/edit")
    public Call<CommonResponse<Object>> edit(@Field("id") int id,
                                             @Field("name") String name,
                                             @Field("provinceId") int provinceId,
                                             @Field("cityId") int cityId,
                                             @Field("districtId") int districtId,
                                             @Field("address") String address,
                                             @Field("status") int status,
                                             @Field("channelId") int channelId,
                                             @Field("type") int type,
                                             @Field("salesStaffId") int salesStaffId,
                                             @Field("salesManageId") int salesManageId,
                                             @Field("suppliers") String suppliers,
                                             @Field("contactPersons") String contactPersons,
                                             @Field("brandIds") String brandIds);

    /**
     * Posts the record id with an audit status code and a free-text reason.
     */
    @FormUrlEncoded
    @POST("customer/audit")
    public Call<CommonResponse<Object>> audit(@Field("id") int id,
                                              @Field("auditStatus") int auditStatus,
                                              @Field("auditReason") String auditReason);
}

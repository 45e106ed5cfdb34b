/*
 * Declares the order endpoints for paged listing, detail, create, edit, audit and price
 * calculation. The three list overloads share one path and differ only in which query values they
 * send. Add and edit take every field as a String, so callers convert numbers themselves and any
 * null field is omitted from the form.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.OrderDto;
import com.mirelor.jhsalescloud.Dto.SkuDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OrderService {

    /**
     * Sends only paging values, with no filter or sort.
     */
    @GET("order_info/list")
    public Call<CommonResponse<List<OrderDto>>> list(@Query("pageAt") int pageAt,
                                                        @Query("pageLimit") int pageLimit);

    /**
     * Adds a where filter; a null where makes this request equal to the paging-only overload.
     */
    @GET("order_info/list")
    public Call<CommonResponse<List<OrderDto>>> list(@Query("where") String where,
                                                     @Query("pageAt") int pageAt,
                                                     @Query("pageLimit") int pageLimit);

    /**
     * Also sends an order value for sorting.
     */
    @GET("order_info/list")
    public Call<CommonResponse<List<OrderDto>>> list(@Query("where") String where,
                                                     @Query("order") String order,
                                                     @Query("pageAt") int pageAt,
                                                     @Query("pageLimit") int pageLimit);

    /**
     * Returns the single order inside a list, like the customer detail call.
     */
    @GET("order_info/detail/{id}")
    public Call<CommonResponse<List<OrderDto>>> detail(@Path("id") int id);

    /**
     * Posts the order number rather than an id; skus is passed as one string.
     */
    @FormUrlEncoded
    @POST("order_info/add")
    public Call<CommonResponse<Object>> add(@Field("no") String no,
                                            @Field("customerId") String customerId,
                                            @Field("supplierId") String supplierId,
                                            @Field("orderCreateTime") String orderCreateTime,
                                            @Field("skus") String skus,
                                            @Field("confirmPrice") String confirmPrice,
                                            @Field("salesStaffId") String salesStaffId);

    /**
     * Here the id is a String, while audit takes it as an int.
     */
    @FormUrlEncoded
    @POST("order_info/edit")
    public Call<CommonResponse<Object>> edit(@Field("id") String id,
                                             @Field("customerId") String customerId,
                                             @Field("supplierId") String supplierId,
                                             @Field("orderCreateTime") String orderCreateTime,
                                             @Field("skus") String skus,
                                             @Field("confirmPrice") String confirmPrice,
                                             @Field("salesStaffId") String salesStaffId);

    /**
     * Posts the record id with an audit status code and a free-text reason.
     */
    @FormUrlEncoded
    @POST("order_info/audit")
    public Call<CommonResponse<Object>> audit(@Field("id") int id,
                                              @Field("auditStatus") int auditStatus,
                                              @Field("auditReason") String auditReason);

    /**
     * Posts the skus string and receives one SkuDto rather than a list.
     */
    @FormUrlEncoded
    @POST("order_info/price")
    public Call<CommonResponse<SkuDto>> price(@Field("skus") String skus);
}

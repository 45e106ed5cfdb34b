/*
 * Declares GET endpoints for paged product types, SKU types and SKUs.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.ProductTypeDto;
import com.mirelor.jhsalescloud.Dto.SkuDto;
import com.mirelor.jhsalescloud.Dto.SkuTypeDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ProductService {
    /**
     * Product types take only paging values, with no where filter.
     */
    @GET("product_type/list")
    public Call<CommonResponse<List<ProductTypeDto>>> loadProductTypelist(@Query("pageAt") int pageAt,
                                                                          @Query("pageLimit") int pageLimit);

    /**
     * The SKU type and SKU loaders share the where plus paging shape.
     */
    @GET("sku_type/list")
    public Call<CommonResponse<List<SkuTypeDto>>> loadSkuTypelist(@Query("where") String where,
                                                                  @Query("pageAt") int pageAt,
                                                                  @Query("pageLimit") int pageLimit);

    @GET("sku/list")
    public Call<CommonResponse<List<SkuDto>>> loadSkuList(@Query("where") String where,
                                                          @Query("pageAt") int pageAt,
                                                          @Query("pageLimit") int pageLimit);
}

/*
 * Declares GET endpoints that load reference lists of areas, brands and dictionary entries. Each
 * takes a where string plus pageAt and pageLimit query values.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.AreaDto;
import com.mirelor.jhsalescloud.Dto.BrandDto;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.DictDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CommonService {
    /**
     * All three loaders here append their arguments as query parameters; a null where is left off
     * the URL by Retrofit.
     */
    @GET("area/list")
    public Call<CommonResponse<List<AreaDto>>> loadAreaList(@Query("where") String where,
                                                            @Query("pageAt") int pageAt,
                                                            @Query("pageLimit") int pageLimit);

    @GET("brand/list")
    public Call<CommonResponse<List<BrandDto>>> loadBrandList(@Query("where") String where,
                                                            @Query("pageAt") int pageAt,
                                                            @Query("pageLimit") int pageLimit);

    /**
     * Unlike the area and brand loaders, this one also sends an order parameter for sorting.
     */
    @GET("dict/list")
    public Call<CommonResponse<List<DictDto>>> loadDictList(@Query("where") String where,
                                                            @Query("pageAt") int pageAt,
                                                            @Query("pageLimit") int pageLimit,
                                                            @Query("order") String order);
}

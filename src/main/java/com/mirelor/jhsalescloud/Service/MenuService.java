/*
 * Declares one GET endpoint that loads menu entries filtered by a where string.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.MenuDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MenuService {
    @GET("menu/list")
    public Call<CommonResponse<List<MenuDto>>> list(@Query("where") String where);
}

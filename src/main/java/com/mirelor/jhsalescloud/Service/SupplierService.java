/*
 * Declares one GET endpoint that lists suppliers for a customer, with the customer id placed in
 * the URL path.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.SupplierDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SupplierService {
    @GET("supplier/list/{customerId}")
    public Call<CommonResponse<List<SupplierDto>>> list(@Path("customerId") int customerId);
}

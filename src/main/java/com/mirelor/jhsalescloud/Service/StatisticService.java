/*
 * Declares two GET endpoints, with no parameters, that load dashboard statistics. Each returns one
 * object rather than a list.
 */
package com.mirelor.jhsalescloud.Service;

import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.PendingReviewDto;
import com.mirelor.jhsalescloud.Dto.SalesSummaryDto;

import retrofit2.Call;
import retrofit2.http.GET;

public interface StatisticService {
    /**
     * Loads counts of records awaiting review.
     */
    @GET("statistics/not_review_num")
    public Call<CommonResponse<PendingReviewDto>> loadPendingReview();

    @GET("statistics/sale_summary")
    public Call<CommonResponse<SalesSummaryDto>> loadSalesSummary();
}

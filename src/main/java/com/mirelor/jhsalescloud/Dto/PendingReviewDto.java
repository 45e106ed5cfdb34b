/*
 * Holds two pending-audit counts, one for customers and one for orders.
 */
package com.mirelor.jhsalescloud.Dto;

public class PendingReviewDto extends DtoBase {
    public int customerNum;//未审核客户数量
    public int orderNum;//未审核订单数量
}

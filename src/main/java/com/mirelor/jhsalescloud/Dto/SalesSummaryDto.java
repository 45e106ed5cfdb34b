/*
 * Sales summary with an integer saleMoney and a customer count.
 */
package com.mirelor.jhsalescloud.Dto;

public class SalesSummaryDto extends DtoBase {
    public int saleMoney;
    public int customerNum;
}

/*
 * SKU record shaped like ProductDto, but with a double price, a brand string and no orderId.
 */
package com.mirelor.jhsalescloud.Dto;

public class SkuDto extends DtoBase {
    public String name;
    public String img;
    public double price;
    public String brand;
    public String no;
    public double num;

    public int productTypeId;
    public String productTypeName;
    public int skuTypeId;
    public String skuTypeName;
}

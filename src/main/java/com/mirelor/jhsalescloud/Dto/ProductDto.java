/*
 * Product line with name, image, an int price, no, a double num, type and SKU type references, and
 * the owning orderId.
 */
package com.mirelor.jhsalescloud.Dto;

public class ProductDto extends DtoBase {
    public String name;
    public String img;
    public int price;
    public String no;
    public double num;

    public int productTypeId;
    public String productTypeName;
    public int skuTypeId;
    public String skuTypeName;

    public int orderId;
}

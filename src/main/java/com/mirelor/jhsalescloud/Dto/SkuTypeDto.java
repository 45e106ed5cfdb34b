/*
 * SKU type with a name and the product type it belongs to.
 */
package com.mirelor.jhsalescloud.Dto;

public class SkuTypeDto extends DtoBase {
    public int productTypeId;
    public String productTypeName;
    public String name;
}

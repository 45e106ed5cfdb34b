/*
 * Product type record that adds only a name to the base fields.
 */
package com.mirelor.jhsalescloud.Dto;

public class ProductTypeDto extends DtoBase {
    public String name;
}

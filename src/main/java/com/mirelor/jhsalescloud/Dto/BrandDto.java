/*
 * Brand record that adds only a name to the shared base fields.
 */
package com.mirelor.jhsalescloud.Dto;

public class BrandDto extends DtoBase {
    public String name;
}

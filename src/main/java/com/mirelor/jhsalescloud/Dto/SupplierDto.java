/*
 * Supplier with no, name and customerId; no starts as an empty string rather than null.
 */
package com.mirelor.jhsalescloud.Dto;

public class SupplierDto extends DtoBase {
    public String no = "";
    public String name;
    public int customerId;
}

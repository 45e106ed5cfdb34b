/*
 * Paging info made of the current pageAt and the total.
 */
package com.mirelor.jhsalescloud.Dto;

public class PagerDto {
    public int pageAt;
    public int total;
}

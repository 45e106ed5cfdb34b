/*
 * Response envelope with an error code and message, a payload of type T and paging info.
 */
package com.mirelor.jhsalescloud.Dto;

public class CommonResponse<T> {
    public int errorCode;
    public String errorMessage;
    public T data;
    public PagerDto pager;
}

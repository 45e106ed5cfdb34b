/*
 * One page of results: data of type T and the overall total; the customer list compares the list
 * size with total.
 */
package com.mirelor.jhsalescloud.Dto;

public class PagedData<T> {
    public int total;
    public T data;
}

/*
 * Push payload carrying an id and a url.
 */
package com.mirelor.jhsalescloud.Dto;

public class PushDto {
    public int id;
    public String url;//跳转链接
}

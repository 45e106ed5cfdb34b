/*
 * Contact person with phone, name and job; the customer list shows the first contact's tel.
 */
package com.mirelor.jhsalescloud.Dto;

public class ContactDto {
    public String tel;
    public String name;
    public String job;
}

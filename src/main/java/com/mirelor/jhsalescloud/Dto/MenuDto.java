/*
 * Menu entry made of a name, an icon and a url.
 */
package com.mirelor.jhsalescloud.Dto;

public class MenuDto extends DtoBase {
    public String name;
    public String icon;
    public String url;
}

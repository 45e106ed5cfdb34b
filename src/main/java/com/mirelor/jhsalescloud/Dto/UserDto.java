/*
 * User profile with phone, name, avatar, password, location ids, openid, roleId, reportId and
 * reportName. It also has four permission flags for creating and auditing orders and customers,
 * each false until set.
 */
package com.mirelor.jhsalescloud.Dto;

public class UserDto extends DtoBase {
    public String tel;
    public String name;
    public String avatar;
    public String password;
    public int regionId;
    public int provinceId;
    public int cityId;
    public int districtId;
    public String openid;

    public int roleId;

    public int reportId;
    public String reportName;

    public boolean canCreateOrder = false;
    public boolean canCreateCustomer = false;
    public boolean canAuditOrder = false;
    public boolean canAuditCustomer = false;
}

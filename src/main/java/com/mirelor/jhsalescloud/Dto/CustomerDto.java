/*
 * Customer record with location ids and names, type, channel, sales staff and manager, audit
 * state, and lists of brands, suppliers and contacts. The customer list reads auditStatus,
 * auditPersonId and createStaffId to choose which buttons a row shows, and reads contractPerson
 * for the displayed phone.
 */
package com.mirelor.jhsalescloud.Dto;

import java.util.List;

public class CustomerDto extends DtoBase {
    public String name;
    public String no;
    public int regionId;
    public String regionName;
    public int provinceId;
    public String provName;
    public int cityId;
    public String cityName;
    public int districtId;
    public String districtName;
    public String address;
    public int type;
    public String typeName;

    public int channelId;
    public String channelName;

    public int salesStaffId;
    public String salesStaffName;
    public int salesManageId;
    public String salesManageName;

    public String auditReason;
    public int auditStatus; //审核状态,1,未审核,2,通过,3,拒绝
    public String auditPresonName;//审核人员

    public List<BrandDto> brands;
    public List<SupplierDto> supplier;
    public List<ContactDto> contractPerson;

    public int status;
    public String statusName;

    public int createStaffId;
    public String createStaffName;

    public int auditPersonId;
}

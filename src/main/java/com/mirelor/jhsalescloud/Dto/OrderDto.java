/*
 * Order record with its number, customer and supplier references, total and confirmed prices,
 * creating and sales staff, audit state and product lines. showMore is the only private field and
 * is reached through its getter and setter. The other fields are public and are read directly.
 */
package com.mirelor.jhsalescloud.Dto;

import java.util.Date;
import java.util.List;

public class OrderDto extends DtoBase {
    public String no;
    public int customerId;
    public String customerNo;
    public String customerName;
    public int supplierId;
    public String supplierNo;
    public String supplierName;
    public double totalPrice;
    public double confirmPrice;
    public Date orderCreateTime;
    public int createStaffId;
    public String createStaffName;
    public int salesStaffId;
    public String salesStaffName;

    public String salesManageName;

    public String auditReason;
    public int auditStatus; //审核状态,1,未审核,2,通过,3,拒绝
    public String auditPresonName;//审核人员

    public List<ProductDto> product;

    public int auditPersonId;

    private boolean showMore;

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}

/*
 * Fields shared by the record types: id, creation and update times, and delFlg.
 */
package com.mirelor.jhsalescloud.Dto;

import java.util.Date;

public class DtoBase {
    public int id;
    public Date createTime;
    public Date updateTime;
    public int delFlg;
}

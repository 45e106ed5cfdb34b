/*
 * Dictionary entry with a code, type name, display name, value and seqNo.
 */
package com.mirelor.jhsalescloud.Dto;

public class DictDto extends DtoBase {
    public String dictCode;
    public String dictTypeName;
    public String name;
    public String value;
    public int seqNo;
}

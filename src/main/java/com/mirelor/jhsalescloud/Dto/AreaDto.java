/*
 * Area record with full and short names, its region, level, parent name and pid.
 */
package com.mirelor.jhsalescloud.Dto;

public class AreaDto extends DtoBase {
    public String name;
    public String shortName;
    public int regionId;
    public String regionName;
    public String parentName;
    public int level;
    public int pid;
}

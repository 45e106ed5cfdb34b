package com.mirelor.jhsalescloud.Util;

/*
 * 配置信息工具方法
 * */

public class ConfigUtil {

    /*
     * 图片源地址
     * */
    public static final String BaseImagUrl = "http://img.demo-shop.example/";
}

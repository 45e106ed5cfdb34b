/*
 * WeChat login result with token, isBinded, headimgurl, nickname, user info and openid.
 */
package com.mirelor.jhsalescloud.Dto;

public class WechatUserDto {
    public String token;
    public boolean isBinded;
    public String headimgurl;
    public String nickname;
    public UserDto userInfo;

    public String openid;
}

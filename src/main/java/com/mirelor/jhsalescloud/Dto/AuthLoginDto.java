/*
 * Login result pairing a token with the user's profile.
 */
package com.mirelor.jhsalescloud.Dto;

public class AuthLoginDto {
    public String token;
    public UserDto userInfo;
}

/*
 * Stand-in for the Aliyun number-auth SDK's com.mobile.auth.gatewayauth.model.TokenRet (not
 * served): the result the TokenResultListener gets as JSON (a result code and, on success, the
 * token). A fastjson bean, as the app parses it.
 */
package com.mobile.auth.gatewayauth.model;

/**
 * The SDK's TokenRet also carries msg, left out here.
 */
public class TokenRet {
    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

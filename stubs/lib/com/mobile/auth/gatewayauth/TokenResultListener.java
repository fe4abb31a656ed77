/*
 * Stand-in for the Aliyun number-auth SDK's com.mobile.auth.gatewayauth.TokenResultListener (not
 * served): gets each answer of PhoneNumberAuthHelper as TokenRet JSON.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}

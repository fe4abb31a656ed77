/*
 * Stand-in for the Aliyun number-auth SDK's com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
 * (not served; no SIM card or carrier here). The environment check and the token request answer
 * the "no SIM" failure (code 600007) to the listener's onTokenFailed, unless the Java system
 * property numberauth.phone names the device's number: then the check answers "available"
 * (600024) and the token request the token "stub-token:<phone>" (600000), which the stand-in
 * server maps back to that number. Answers come on the main looper, as TokenRet JSON.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {
    private static final String CODE_TOKEN_SUCCESS = "600000";
    private static final String CODE_NO_SIM = "600007";
    private static final String CODE_ENV_AVAILABLE = "600024";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /**
     * Ignored here; the SDK needs this secret before it checks or gives tokens.
     */
    public void setAuthSDKInfo(String info) {
    }

    /**
     * The type is ignored; the SDK checks the service type asked for.
     */
    public void checkEnvAvailable(int type) {
        if (devicePhone() == null) {
            answer(false, CODE_NO_SIM, null);
        } else {
            answer(true, CODE_ENV_AVAILABLE, null);
        }
    }

    /**
     * Answers at once and ignores the timeout; the SDK first shows its sign-in page and answers
     * after the user confirms.
     */
    public void getLoginToken(Context context, int timeoutMs) {
        String phone = devicePhone();
        if (phone == null) {
            answer(false, CODE_NO_SIM, null);
        } else {
            answer(true, CODE_TOKEN_SUCCESS, "stub-token:" + phone);
        }
    }

    /** No SIM card, so no carrier. */
    public String getCurrentCarrierName() {
        return "";
    }

    // The SDK's own sign-in page: this stand-in shows none.

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private static String devicePhone() {
        String phone = System.getProperty("numberauth.phone");
        return phone == null || phone.trim().isEmpty() ? null : phone.trim();
    }

    private void answer(final boolean success, String code, String token) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setToken(token);
        final String json = JSON.toJSONString(ret);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onTokenSuccess(json);
                } else {
                    listener.onTokenFailed(json);
                }
            }
        });
    }
}

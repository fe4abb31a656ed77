/*
 * Stand-in for the Aliyun number-auth SDK's reporter (not served): the app only switches its
 * logging, which this stand-in has none of.
 */
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}

/*
 * Fixed SDK values: the version and platform strings used in event payloads and the user agent, a
 * log tag, an HMAC algorithm name with its key string, and MIN_TIME, which evaluates to 15000.
 */
package com.syrira.sdk.agent;

public class Constants {

    public static final String LOG_TAG               = "syrira SDK";

    public static final String SDK_VERSION           = "1.5.3";
    public static final String PLATFORM              = "android";
    public static final String AUTHENTICATION_KEY    = "AUTHENTICATION_KEY_PLACEHOLDER";
    public static final String AUTHENTICATION_ALGORITHM = "HmacSHA256";
    public static final long   MIN_TIME              = 15 * 1000;

}

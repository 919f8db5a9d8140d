package com.syrira.sdk.networking.impl;

/**
 * The same request as HttpSDKManager. An https spec opens an HttpsURLConnection, so the request
 * goes over TLS; an http spec stays plain.
 */
public class HttpsSDKManager extends HttpSDKManager {
}

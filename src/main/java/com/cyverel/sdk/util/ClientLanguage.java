/*
 * Languages the SDK client can be set to, each named with an _Language ending.
 */
package com.cyverel.sdk.util;

public enum ClientLanguage {
    UnInitialized_Language,
    zhCN_Language,
    ar_Language,
    enUS_Language,
    tr_Language,
    ru_Language,
    fr_Language,
    zhCHT_Language,
}

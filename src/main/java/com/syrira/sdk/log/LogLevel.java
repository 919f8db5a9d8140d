/*
 * Logger prints info messages at INFO and drops them at NONE.
 */
package com.syrira.sdk.log;

public enum LogLevel {
	NONE,
	INFO
}

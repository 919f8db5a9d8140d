package com.cyverel.sdk.define;

/**
 * SDK服务区域; the string cyverel_server indexes values(), so keep this order.
 */
public enum ServiceArea {
	ChinaService, USService, ArabService
}

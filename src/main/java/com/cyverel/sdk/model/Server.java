/*
 * One server's host and port, set once at construction; no setter changes them.
 */
package com.cyverel.sdk.model;

/**
 * 登录服务器地址
 */
public class Server {
	private String host;
	private int port;

	public Server(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}

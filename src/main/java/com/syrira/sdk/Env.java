package com.syrira.sdk;

public class Env {

	/**
	 * Where the events are posted.
	 */
	public static final String END_POINT = "http://127.0.0.1:18080/syrira/events";

}

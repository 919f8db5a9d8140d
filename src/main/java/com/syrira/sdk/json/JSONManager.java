package com.syrira.sdk.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JSONManager {

	/**
	 * The request body {"events":[...]}, from the events' JSON texts in the given order.
	 */
	public String getRequestBody(List<String> events) {
		JSONObject body = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for ( String event : events ) {
				array.put(new JSONObject(event));
			}
			body.put("events", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}
}

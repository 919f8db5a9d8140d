// Stands in for the AppsFlyer SDK (an ad attribution service): the event names.
package com.appsflyer;

public class AFInAppEventType {

	public static final String PURCHASE = "af_purchase";
}

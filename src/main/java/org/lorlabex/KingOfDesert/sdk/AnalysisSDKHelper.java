/*
 * Static facade that forwards game and purchase events to AppsFlyer, Syrira, Wizzo and Facebook
 * app events. init stores the Activity and starts the SDKs, and every tracking method passes that
 * stored Activity, so init must run before any of them. KingOfDesert_trackEvent fans one event
 * out: it always sends it to AppsFlyer, sends it to Syrira only for certain key patterns, binds
 * the AppsFlyer customer ID on login and logs a Facebook achieved-level event on city hall
 * upgrades. trackPurchaseEvent reports the amount the caller passes in, or, when no amount is
 * given, the last purchase held by GoogleInApp. Activity pause and resume are forwarded to Syrira.
 */
package org.lorlabex.KingOfDesert.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.util.Purchase;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.lorlabex.KingOfDesert.R;
import com.syrira.sdk.agent.Syrira;
import com.syrira.sdk.log.LogLevel;
import com.syrira.wizzosdk.Wizzo;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.GoogleInApp;

//场景切换统计等

public class AnalysisSDKHelper {

	private static Activity mActivity ;
	private static Purchase m_Purchase;
	
	public static void init(Activity activity)
	{
		mActivity = activity;
		initSDK();
	}

	
	public static void initSDK()
	{
		// The AppsFlyer dev key comes from the appsflyer_devkey string resource.
		AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), mActivity.getString(R.string.appsflyer_devkey));

		// LogLevel.NONE is passed as Syrira's log level.
		Syrira.init(mActivity, LogLevel.NONE);
		Wizzo.getInstance().setCampaign("wizzo");
	}
	
	/**
	* 接收游戏内部场景切换消息
	* 
	* @param eventKey					GM后台配置的事件ID，如:GuideStep_9999999
	* @param eventValue				自定义业务数据
	*/
	 public static void kochava_trackEvent(String eventKey, String eventValue)
	 {
		 System.out.println("----AnalysisSDKHelper--kochava_trackEvent---eventKey---" + eventKey + "--eventValue--" + eventValue);
	     Map<String, Object> evalue = new HashMap<String, Object>();  
	     // This variant sends only the value, as content type, and attaches no user ID.
	     evalue.put(AFInAppEventParameterName.CONTENT_TYPE, eventValue);  
	    
	     AppsFlyerLib.getInstance().trackEvent(mActivity, eventKey, evalue);
	     Log.d("kochava_trackEvent", eventKey);
	 }
	 
/**
* 接收游戏内部场景切换消息
* 
* @param eventKey					GM后台配置的事件ID，如:GuideStep_9999999
* @param eventValue				自定义业务数据
*/
 public static void KingOfDesert_trackEvent(String eventKey, String eventValue)
 {
	 System.out.println("----AnalysisSDKHelper--KingOfDesert_trackEvent---eventKey---" + eventKey + "--eventValue--" + eventValue);

	 //appsFlyer
	 String openID = CyveRelSDK.getInstance().getOpenID();
     // Each AppsFlyer event carries the key as content ID, the open ID as description and the
     // value as content type.
     Map<String, Object> evalue = new HashMap<String, Object>();  
     evalue.put(AFInAppEventParameterName.CONTENT_ID, eventKey);  
     evalue.put(AFInAppEventParameterName.DESCRIPTION, openID);  
     evalue.put(AFInAppEventParameterName.CONTENT_TYPE, eventValue); 
     
     AppsFlyerLib.getInstance().trackEvent(mActivity, eventKey, evalue);
     

	 //Syrira
     String CityHallAchieved = "CityHallAchieved_Lv_";
     String PLAYERLEADERSHIP = "PLAYERLEADERSHIP";
     String GuideStep = "GuideStep_";
	 if (eventKey != null)
	 {
		 // indexOf matches a pattern anywhere in the key, not only at its start.
		 int iCityHallAchieved = eventKey.indexOf(CityHallAchieved);
		 int iPLAYERLEADERSHIP = eventKey.indexOf(PLAYERLEADERSHIP);
		 int iGuideStep = eventKey.indexOf(GuideStep);
		 // Only keys containing one of these prefixes reach Syrira, e.g. "GuideStep_12" or
		 // "CityHallAchieved_Lv_5".
		 if (iCityHallAchieved != -1 || iPLAYERLEADERSHIP != -1||  iGuideStep != -1)
		 {
			 Syrira.getInstance().trackAction(eventKey);
		 }
		
	 }
	 // The login event is sent to AppsFlyer before the open ID is set as its customer user ID.
	 if (eventKey.equals("LoginCompletion"))
	 {
		 AppsFlyerLib.getInstance().setCustomerUserId(openID);
	 }

	 Log.d("arabempire_trackEvent", eventKey);

	 
	 
	 if (eventKey.equals("CityHallUpdate"))
	 {
		 // The event value is passed on as the level text; for example, ("CityHallUpdate", "7")
		 // logs achieved level 7.
		 logAchievedLevelEvent(eventValue);
		 
	 }
 }
 /*logAchievedLevelEvent
  * @param 玩家升级, 达到新等级时调用， level： 新达到的等级
  * */
 public static void logAchievedLevelEvent(String level)
 {
	 // A new logger is created for each call.
	 AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
	 Bundle params = new Bundle();
	 params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
	 logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
 }
 
 public static void sendWizzoTrackingWithEvent(String productID, String price, String rept, String cur, int isAppsfly)
 {
	 
	 // Syrira receives the parsed price, then cur, rept and productID in that order, along with
	 // fixed "purchaseToken" and "REMOVE_ADS" arguments.
	 System.out.println("----AnalysisSDKHelper--sendWizzoTrackingWithEvent---eventKey---" + productID + "--eventValue--" + price + "---rept--" + rept);
	 
	 // Price must parse as a number or Double.parseDouble throws NumberFormatException.
	 Syrira.getInstance().trackPurchase(Double.parseDouble(price), cur, rept, productID, "purchaseToken", "REMOVE_ADS");
	
 }
/**
* 接收游戏内部场景切换消息
* 
* @param eventKey					GM后台配置的事件ID，如:GuideStep_9999999
* @param eventValue				自定义业务数据
*/
 public static void sendAppsFlyerTrackingWithEvent(String eventKey, String eventValue)
 {
	 System.out.println("--AnalysisSDKHelper--sendAppsFlyerTrackingWithEvent-------" + eventKey + "--eventValue--" + eventValue);
	 String openID = CyveRelSDK.getInstance().getOpenID();
     Map<String, Object> evalue = new HashMap<String, Object>();  
     // Same AppsFlyer payload as KingOfDesert_trackEvent without a content type, and nothing is
     // sent to Syrira or Facebook.
     evalue.put(AFInAppEventParameterName.CONTENT_ID, eventKey);  
     evalue.put(AFInAppEventParameterName.DESCRIPTION, openID);  
     
     AppsFlyerLib.getInstance().trackEvent(mActivity, eventKey, evalue);

     if (eventKey.equals("LoginCompletion"))
	 {
		 AppsFlyerLib.getInstance().setCustomerUserId(openID);
	 }

	 Log.d("sendAppsFlyerTrackingWithEvent", eventKey);
 }
/**
* 充值结果
* 
* @param productid					商品ID
* @param rechValue				充值金额
*/
public static void trackPurchaseEvent(String productid, String rechValue)
 {
	System.out.println("----AnalysisSDKHelper--trackPurchaseEvent---productid---" + productid 
			+ "--rechValue--" + rechValue);

	// A null product ID with a non-empty amount matches neither branch below, so nothing is
	// reported.
	String openID = CyveRelSDK.getInstance().getOpenID();
	 
	 // With a product ID and a non-empty amount, the caller's own values are reported to AppsFlyer
	 // and Syrira.
	 if ((productid != null && rechValue != null && !rechValue.isEmpty()) )
	 {
		 System.out.println("----AnalysisSDKHelper---trackPurchaseEvent-2--------");
		 if (productid != null && !rechValue.isEmpty()) 
		 {
			 System.out.println("----AnalysisSDKHelper---trackPurchaseEvent-1--------");


			 
			 	Map<String, Object> eventValue = new HashMap<String, Object>();  
		        // The revenue string is passed as given, and the currency is always "USD".
		        eventValue.put(AFInAppEventParameterName.REVENUE, rechValue);  
		        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");  
		        eventValue.put(AFInAppEventParameterName.CONTENT_ID,  productid);  
		        eventValue.put(AFInAppEventParameterName.DESCRIPTION, openID); 
		        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
		        
			 	AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.PURCHASE, eventValue);            
		
			 	//syrira
				Syrira.getInstance().trackPurchase(Double.parseDouble(rechValue), "USD", "androidrech", productid, "purchaseToken", "REMOVE_ADS");
		 }
		 
	 }
	 else if (rechValue == null || rechValue.isEmpty())
	 {
		 
		// This fallback is reached only when the amount is null or empty, and it reports to
		// AppsFlyer alone, not to Syrira.
		if (GoogleInApp.getUserPurchase() == null)
		{
			System.out.println("----AnalysisSDKHelper---trackPurchaseEvent-4-------");
		}
		else
		{
			 System.out.println("----AnalysisSDKHelper---trackPurchaseEvent--3-------");
			 
			 String purchaseProductID = GoogleInApp.getPurchaseProductID();
			 String userRechargePrice = GoogleInApp.getUserRechargePrice();
			 
			 	Map<String, Object> eventValue = new HashMap<String, Object>();  
		        eventValue.put(AFInAppEventParameterName.REVENUE, userRechargePrice);  
		        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");  
		        eventValue.put(AFInAppEventParameterName.CONTENT_ID,  purchaseProductID);  
		        // The description joins three values with commas; for example, open ID "u1",
		        // player ID "p2" and order ID "o3" give "u1,p2,o3".
		        String newStr = String.format("%s,%s,%s",
		        		openID,
		        		GoogleInApp.getDeveloperPlayerID(),
		        		GoogleInApp.getPurchaseOrderId());
		        
		        eventValue.put(AFInAppEventParameterName.DESCRIPTION, newStr); 
		        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
		        
		        AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.PURCHASE, eventValue);            
		}
		 
	 }
	
 }

 
 public static void setPurchase(Purchase purchase)
 {
	m_Purchase = purchase;
	System.out.println("---AnalysisSDKHelper----setPurchase------");
 }

 public static void onPause()
{
	 System.out.println("---AnalysisSDKHelper----onPause------");

	 // Syrira needs pause and resume forwarded from the host activity, while onDestory only logs.
	 Syrira.getInstance().onPause();
}

 public static void onDestory()
{
	 System.out.println("---AnalysisSDKHelper---onDestory------");
}

public static void onResume()
{
	 System.out.println("----AnalysisSDKHelper----onResume------");
	 Syrira.getInstance().onResume();

}
}

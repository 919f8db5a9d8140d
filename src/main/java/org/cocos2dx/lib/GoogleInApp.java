/*
 * Drives Google Play in-app billing for a Cocos2d-x game and reports each outcome to native code.
 * startSetup fills the product list and price tables, binds IabHelper and, once setup succeeds,
 * queries the inventory so that owned items get consumed. purchase splits a comma-separated order
 * string into shared static fields and launches the purchase flow. The purchase listener saves the
 * order into one of four "GoogleChongzhi" preference slots unless that order id is already stored,
 * starts a timer that re-posts stored orders, consumes the item, posts an RSA-encrypted order to
 * the server and notifies native code; clearStoredOrder later stops the timer and wipes the slot.
 * All state is static, so startSetup must run before any call that reads mActivity or mHelper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.util.AsynHttpPost;
import com.android.util.Base64;
import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.facebook.AppEventsLogger;
import com.syrira.sdk.agent.Syrira;

import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;

import org.json.JSONException;

public class GoogleInApp
{

	// Debug tag, for logging
	public static final String TAG = "GoogleInApp";

	/**
	 * Gates only LOG_D output; the System.out and Log.i calls elsewhere print whatever its value.
	 */
	private static boolean IS_DEBUG = true;
	/**
	 * Set to true only inside the successful setup callback; purchase, getIAPPrice and query check
	 * it before using mHelper.
	 */
	public static boolean iap_is_ok = false;
	/**
	 * Taken from the Context given to startSetup, which must really be an Activity or the cast
	 * there throws; used for preferences, dialogs, resources and the purchase flow.
	 */
	public static Activity mActivity;
	// (arbitrary) request code for the purchase flow
	public static final int RC_REQUEST = 10001;

	// Google play public key
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhwfOxOBy2bLiI3F954fJO0E1PoKjseRKOBFvR53MaJn3+XbHqr6z+RSwbLeeDJGb0VQZqf/OmhflqZDDbv9Bh2Qr3ZRZBwoAfqPyQJ9MePYadvDBjdh9Txp0HL1o9tUNs1VwSDCVJDolJ9kZgN7rTKv43bUR/gjfPmFoFqrs05ic9bknYsaR/XvF8s6m19WOOq33IKGLhjtQS/P0G1LAb2tbYy/qawIJvIp0xlAUJW1J4dLe8f8/DxtS5xHqvxinE9nbRV62vVFbk7yazeYFrXeiPXYT44dtMdxNcSDYdqeU+fQFwICd7VQz2P7xM24Ep6JZSRYEazh+/1OkooPXnwIDAQAB";
	// Google play InApp billing API class
	public static IabHelper mHelper;
	/**
	 * Skus in a fixed order, filled by startSetup; scanned for purchases to consume and sent as
	 * the id list to getSkuDetails.
	 */
	public static ArrayList<String> productList = new ArrayList();
	/**
	 * Raw JSON detail strings, replaced as a whole by getIAPPrice's worker thread and read by
	 * getPriceList.
	 */
	public static ArrayList<String> responseList = new ArrayList();
		/**
		 * Each product id below is added to productList and used as a key in both maps by
		 * startSetup.
		 */
		private static String ProductID_FOH_5             = "kod.gold.usd4.99.android";

        private static String ProductID_FOH_10            = "kod.gold.usd9.99.android";

        private static String ProductID_FOH_20            = "kod.gold.usd19.99.android";

        private static String ProductID_FOH_50            = "kod.gold.usd49.99.android";

        private static String ProductID_FOH_60            = "kod.gold.usd99.99.android";

        private static String ProductID_FOH_GIFT_1        = "kod.gift.usd0.99.android";

        private static String ProductID_FOH_GIFT_5        = "kod.gift.usd4.99.android";

        private static String ProductID_FOH_GIFT_10       = "kod.gift.usd9.99.android";

        private static String ProductID_FOH_GIFT_20       = "kod.gift.usd19.99.android";

        private static String ProductID_FOH_GIFT_50       = "kod.gift.usd49.99.android";

        private static String ProductID_FOH_GIFT_60       = "kod.gift.usd99.99.android";

        private static String ProductID_FOH_ARAB_5        = "kod.arab.usd4.99.android";

        private static String ProductID_FOH_ARAB_20       = "kod.arab.usd19.99.android";

        private static String ProductID_FOH_ARAB_60       = "kod.arab.usd99.99.android";

        private static String ProductID_FOH_MONTH_20      = "kod.monthly.usd19.99.android";

	
	
	/**
	 * In startSetup every key maps to an identical string, so a lookup returns its input for a
	 * known sku and null for anything else.
	 */
	static HashMap<String, String> ProductID_Map = new HashMap();
	/**
	 * Same keys as ProductID_Map; values are USD price strings such as "4.99" that are later
	 * parsed with BigDecimal.
	 */
	static HashMap<String, String> ProductRevenue_Map = new HashMap();
	/**
	 * Currency code passed to the purchase tracker and to Currency.getInstance before app event
	 * logging.
	 */
	private static String priceType = "USD";	
	
	/**
	 * Set to "1" by purchase and only printed there.
	 */
	private static String tage   = "0";
	
	/**
	 * Counts resend timer ticks; jishusendHttp and clearStoredOrder reset it to 0.
	 */
	private static int mTimenum = 0;
	/**
	 * While true, timer ticks re-post stored orders; only clearStoredOrder sets it back to false.
	 */
	public static boolean mTimeOpen = false;
	/**
	 * A cancelled Timer cannot schedule again, which is why the purchase listener cancels this one
	 * and replaces it with a new daemon Timer on each purchase.
	 */
	static Timer mLoginTimer = new Timer();
	/**
	 * This field and the four below hold the last order set by purchase and are read later by the
	 * purchase listener, sendHttp and the price lookups.
	 */
	static int mShopid;
	static String mGoogleOrderId;
	static String mToken;
	static String mPlayerID;
	static String mProductID;
	/**
	 * Set only by verifyPurchase; the getters further down dereference it, so they need a verified
	 * purchase first.
	 */
	private static Purchase mPurchase;
	static String mHTTP;
	private static String mSignature;
	private static String mOriginalJson;
	

	/**
	 * Prints through the class tag with a row of equals signs in front, only while IS_DEBUG is
	 * true.
	 */
	public static void LOG_D(String message)
	{
		if (IS_DEBUG)
		{
			Log.d(TAG, "==========" + message);
		}
	}

	/**
	 * Must run first: it builds the product tables, keeps the Activity and starts asynchronous
	 * billing setup whose callback enables the rest of the class.
	 */
	public static void startSetup(Context con)
	{

		// Clearing first keeps repeated setup from adding duplicate skus; the map puts below
		// simply overwrite earlier entries.
		productList.clear();
                productList.add(ProductID_FOH_5);
                productList.add(ProductID_FOH_10);
                productList.add(ProductID_FOH_20);
                productList.add(ProductID_FOH_50);
                productList.add(ProductID_FOH_60);
                productList.add(ProductID_FOH_GIFT_1);
                productList.add(ProductID_FOH_GIFT_5);
                productList.add(ProductID_FOH_GIFT_10);
                productList.add(ProductID_FOH_GIFT_20);
                productList.add(ProductID_FOH_GIFT_50);
                productList.add(ProductID_FOH_GIFT_60);
                productList.add(ProductID_FOH_ARAB_5);
                productList.add(ProductID_FOH_ARAB_20);
                productList.add(ProductID_FOH_ARAB_60);
                productList.add(ProductID_FOH_MONTH_20);
		
				ProductID_Map.put(ProductID_FOH_5,			"kod.gold.usd4.99.android");
                ProductID_Map.put(ProductID_FOH_10,			"kod.gold.usd9.99.android");
                ProductID_Map.put(ProductID_FOH_20,			"kod.gold.usd19.99.android");
                ProductID_Map.put(ProductID_FOH_50,			"kod.gold.usd49.99.android");
                ProductID_Map.put(ProductID_FOH_60,			"kod.gold.usd99.99.android");
                ProductID_Map.put(ProductID_FOH_GIFT_1,		"kod.gift.usd0.99.android");
                ProductID_Map.put(ProductID_FOH_GIFT_5,		"kod.gift.usd4.99.android");
                ProductID_Map.put(ProductID_FOH_GIFT_10,		"kod.gift.usd9.99.android");
                ProductID_Map.put(ProductID_FOH_GIFT_20,		"kod.gift.usd19.99.android");
                ProductID_Map.put(ProductID_FOH_GIFT_50,		"kod.gift.usd49.99.android");
                ProductID_Map.put(ProductID_FOH_GIFT_60,		"kod.gift.usd99.99.android");
                ProductID_Map.put(ProductID_FOH_ARAB_5,		"kod.arab.usd4.99.android");
                ProductID_Map.put(ProductID_FOH_ARAB_20,		"kod.arab.usd19.99.android");
                ProductID_Map.put(ProductID_FOH_ARAB_60,		"kod.arab.usd99.99.android");
                ProductID_Map.put(ProductID_FOH_MONTH_20,	"kod.monthly.usd19.99.android");
		
				ProductRevenue_Map.put(ProductID_FOH_5,				"4.99");
				ProductRevenue_Map.put(ProductID_FOH_10,			"9.99");
				ProductRevenue_Map.put(ProductID_FOH_20,			"19.99");
				ProductRevenue_Map.put(ProductID_FOH_50,			"49.99");
				ProductRevenue_Map.put(ProductID_FOH_60,			"99.99");
				ProductRevenue_Map.put(ProductID_FOH_GIFT_1,		"0.99");
				ProductRevenue_Map.put(ProductID_FOH_GIFT_5,		"4.99");
				ProductRevenue_Map.put(ProductID_FOH_GIFT_10,		"9.99");
				ProductRevenue_Map.put(ProductID_FOH_GIFT_20,		"19.99");
				ProductRevenue_Map.put(ProductID_FOH_GIFT_50,		"49.99");
				ProductRevenue_Map.put(ProductID_FOH_GIFT_60,		"99.99");
				ProductRevenue_Map.put(ProductID_FOH_ARAB_5,		"4.99");
				ProductRevenue_Map.put(ProductID_FOH_ARAB_20,		"19.99");
				ProductRevenue_Map.put(ProductID_FOH_ARAB_60,		"99.99");
				ProductRevenue_Map.put(ProductID_FOH_MONTH_20,		"19.99");
		

		mActivity = (Activity) con;

		// The base64 public key lets IabHelper check purchase signatures on the device.
		mHelper = new IabHelper(mActivity, BASE64_PUBLIC_KEY);

		mHelper.enableDebugLogging(false);

		LOG_D("Starting setup.");
		// The listener runs later; until then iap_is_ok stays false and purchase reports a
		// failure.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{

			public void onIabSetupFinished(IabResult result)
			{

				LOG_D("Setup finished.");

				if (!result.isSuccess())
				{
					LOG_D("Setup failed.");
					LOG_D("Problem setting up in-app billing: " + result);
				} else
				{
					iap_is_ok = true;
					LOG_D("Setup successful. Querying inventory.");
					try {
					// Exceptions from the query are logged and swallowed, so setup still counts as
					// successful.
					mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IllegalStateException e) {
						LOG_D("queryInventoryAsync failed IllegalStateException");
						e.printStackTrace();
					} catch (NullPointerException e) {
						LOG_D("queryInventoryAsync failed null exception");
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Consumes every owned product in productList so that it can be bought again; a failed query
	 * is only logged.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory)
		{
			// onDestroy sets mHelper to null, and a callback arriving after that returns at once.
			if (mHelper == null)
				return;
			// finish consume all purchased item.
			if (result.isFailure())
			{
				LOG_D("QueryInventoryFinishedListener failed");
				System.out.println("Failed to query inventory: " + result);
			} else {
				for (String P_id : productList) {
					Purchase purchase = inventory.getPurchase(P_id);
	              if (purchase != null) {
	              System.out.println("purchase" + purchase.getOrderId());
	              // Each consume result goes to mConsumeFinishedListener, which reports only
	              // failures to native code.
	              mHelper.consumeAsync(inventory.getPurchase(P_id),
	            		  mConsumeFinishedListener);
	            } 
							
				}

			}
		}
	};

	/* Call back method when avaliable purchased item is finished consuming. */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// A successful consume does nothing here; only failures reach native code, with the
			// billing message.
			if (!result.isSuccess())
			{
				LOG_D("OnConsumeFinishedListener failed");
				runnativeRechargeFailed(result.getMessage());
			}
		}
	};

	/* Call back method when user purchase item finished */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		// Handles the purchase flow result: failures go straight to native code, successes are
		// persisted, scheduled for resending, consumed and reported.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (mHelper == null)
				return;
			if (result.isFailure())
			{
				runnativeRechargeFailed(result.getMessage());
			}else{
				String googleBackProductID = purchase.getSku();
				mGoogleOrderId = purchase.getOrderId();
				mToken = purchase.getToken();
				// Checks the four slots for this order id, so a repeated callback for the same
				// order does not take a second slot.
				boolean value = GetStringRechargeSuccess(mGoogleOrderId);
				if (!value)
				{
					System.out.println("---查找UserDefault未使用的key-2--");
					// Returns the first slot whose GoogleId is empty, or the bare name
					// "GoogleChongzhi" when all four hold an id; that name is outside the 1 to 4
					// range the other slot loops read.
					String key = GetStringForKey();
					System.out.println("---查找UserDefault未使用的key---" + key);
					SharedPreferences sharedPre = mActivity.getSharedPreferences(key, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPre.edit();
	
					editor.putInt("mShopid", mShopid);
					editor.putString("GoogleId", mGoogleOrderId);
					editor.putString("mProductID", mProductID);
					editor.putString("mPlayerID", mPlayerID);
	
					System.out.println("---查找b---" + mHTTP);
					editor.putString("mHTTP", mHTTP);
					// Signature and original JSON are saved so AgainsendHttp can re-post the order
					// without the Purchase object.
					editor.putString("mSignature", purchase.getSignature());
					editor.putString("mOriginalJson", purchase.getOriginalJson());
					editor.commit();
					System.out.println("---查找y---");
				}
					// Runs whether or not the order was already stored, so the resend timer
					// restarts on every successful callback.
					mTimeOpen = true;
	
					TimerTask task = new TimerTask()
					{
						public void run()
						{
							jishusendHttp();
						}
					};
					mLoginTimer.cancel();
					mLoginTimer = new Timer(true);
					// The first tick comes after 5 seconds, then one every 10: ticks at 5, 15, 25,
					// 35 and 45 seconds resend, and the sixth at 55 seconds cancels the timer in
					// jishusendHttp.
					mLoginTimer.schedule(task, 5000, 10000);
				

				// Consuming and notifying happen only when the returned sku equals the requested
				// one; otherwise the stored order and timer remain.
				if (mProductID.equals(googleBackProductID))
				{
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					
					if (purchase.getToken()!= null)
					{
						// verifyPurchase keeps the purchase and posts it only when both token and
						// order id are non-empty, but the two native success calls below run
						// whenever the token is non-null.
						verifyPurchase(purchase);	

						runnativeRechargeSuccess();
						runnativeRechargeSuccessnew(String.valueOf(mShopid),getUserRechargePrice());
					}
				}
			}
		}
	};

	/**
	 * Only logs; none of its arguments are used.
	 */
	public static void doPay(String playerID, String orderAmount, String productID,
			String productName, String rechargeID, String serverID)
	{
		Log.i(TAG, "enter dopay1");
		Log.i(TAG, "enter dopay1");

		System.out
				.println("--google----RechargeMgr---doPay----");
	}

	/**
	 * Expects mOrderInfo as "productId,playerId,postUrl"; with fewer than three fields the
	 * indexing throws before iap_is_ok is checked.
	 */
	public static void purchase(String mOrderInfo, int _shopid)
	{
		System.out.println("-c--" + mOrderInfo.toString() + "-----tage----->" + tage);
		tage = "1";
		String[] temp = mOrderInfo.split(",");
		mProductID = temp[0];
		mPlayerID = temp[1];
		mHTTP = temp[2];

		
		if (iap_is_ok)
		{
			// Shop id is recorded only when billing is ready, since it is needed just for the
			// purchase that follows.
			mShopid = _shopid;
			LOG_D("mOrderInfomOrderInfomOrderInfo = " + mOrderInfo
					+ " mProductID = " + mProductID + " _shopid = " + _shopid + "mHTTPMHTTP  " + mHTTP);
			SharedPreferences mySharedPreferences= mActivity.getSharedPreferences("KingOfDesert",Activity.MODE_PRIVATE);  
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			try {
				// "360" is committed before launching and replaced by "60" if the launch throws;
				// either way the value is committed right away.
				editor.putString("WindowFocusStr", "360");
				editor.commit();
			// The player id goes in as the developer payload, which getDeveloperPlayerID later
			// reads back from the verified purchase.
			mHelper.launchPurchaseFlow(mActivity, ProductID_Map.get(mProductID), RC_REQUEST,
					mPurchaseFinishedListener, mPlayerID);
			}
			catch (IllegalStateException e){
				editor.putString("WindowFocusStr", "60");
				editor.commit(); 
				runnativeRechargeFailed("Purchase Error !");
			}
			catch (NullPointerException e){
				editor.putString("WindowFocusStr", "60");
				editor.commit();
				runnativeRechargeFailed("Purchase Error !");
			}
		} else
		{
			LOG_D("init failed");
			runnativeRechargeFailed("Purchase Error!");
		}
	}

	/**
	 * getSkuDetails is a blocking remote call, so it runs on a new thread; results show up in
	 * getPriceList only after that thread finishes, and a call made right away still sees the
	 * previous list.
	 */
	public static void getIAPPrice()
	{
		LOG_D("getIAPPrice");
		if (!iap_is_ok)
		{
			Log.i(TAG, "未初始化成功");
			return;
		}
		new Thread(new Runnable() {
			
			
	         public void run(){
	        	 if (mHelper == null) return;
	             
	 			IInAppBillingService billingservice = mHelper.getService();
				if (billingservice == null) return;
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", productList);
				try {
					LOG_D("getIAPPrice 1");
					// billing API version 3
					Bundle skuDetails = billingservice.getSkuDetails(
							3, mActivity.getPackageName(), "inapp", querySkus);
					if (skuDetails == null)
						return;

					ArrayList<String> response = skuDetails
							.getStringArrayList("DETAILS_LIST");
					// Can become null if the bundle has no DETAILS_LIST; getPriceList checks for
					// that.
					responseList = response;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	         }
	}).start();
					
	}

	public static String getPriceList()
	{
		boolean  first = true;
		String result = "";
		if ( responseList != null )
		{			
			LOG_D("getIAPPrice--responseList--size " +responseList.size() );
			for(String thisResponse : responseList)
			{
				try {
					LOG_D("getIAPPrice 3");
					SkuDetails d = new SkuDetails(thisResponse);
					for(int i=0;i < productList.size();i++)
					{
						String P_id = productList.get(i);
						if ( P_id.equals(d.getSku()))
						{

							String productID = d.getSku();
							String price = d.getPrice();
							String symbol ="";
							LOG_D("getIAPPrice 4");
							
							if ( first == false)
							{
								result += "@@";
							}
							result += ProductID_Map.get(productID) + "__" + price + "__" + symbol;
							first = false;
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	

	/**
	 * Re-posts every order stored in slots 1 to 4. jishusendHttp passes "buchuang", which keeps
	 * each slot's stored URL; any other argument is used as a String.format template filled with
	 * the saved counter mtime (default 1), which is then incremented and saved, so a "%d" template
	 * with no saved count yields 1 and stores 2.
	 */
	static void AgainsendHttp(String http)
	{
		System.out.println("---重新发送订单---");
		System.out.println("---传入m_HTTP---" + http);

		String temp = "";
		String GoogleId = "";
		for (int x = 1; x < 5; x++)
		{
			temp = "GoogleChongzhi" + x;
			SharedPreferences sharedPre = mActivity.getSharedPreferences(temp,
					Activity.MODE_PRIVATE);
			GoogleId = sharedPre.getString("GoogleId", "");
			System.out.println("---已存储的订单号---" + GoogleId);
			if (GoogleId != "")
			{
				String m_PlayerID = sharedPre.getString("mPlayerID", "");
				String m_ProductID = sharedPre.getString("mProductID", "");
				String m_HTTP = sharedPre.getString("mHTTP", "");
				
				if (http != "buchuang")
				{
					
					SharedPreferences TimesharedPre = mActivity.getSharedPreferences("andchong_zhi",Activity.MODE_PRIVATE);
					int mtime = TimesharedPre.getInt("mtime", 1);
					http = String.format(http,mtime);
					mtime++;
					
					System.out.println("---变化后传入m_HTTP---" + http);
					System.out.println("---次数---" + mtime);
					SharedPreferences.Editor Timeeditor = TimesharedPre.edit();
					Timeeditor.putInt("mtime", mtime);
					Timeeditor.commit();
					m_HTTP = http;
					
				}
				
				String m_Signature = sharedPre.getString("mSignature", "");
				String m_OriginalJson = sharedPre.getString("mOriginalJson", "");
				int m_Shopid = sharedPre.getInt("mShopid", 0);

				// Rebuilds the same "shopid,playerId,productId" text as sendHttp and encrypts it
				// with RSA.
				String temp1 = String.valueOf(m_Shopid) + "," + m_PlayerID + ","
						+ m_ProductID;
				String orderStr = RSA(temp1);
				AsynHttpPost hp = new AsynHttpPost();
				Log.d("mSignature222222222222", m_Signature);
				Log.d("orderStr222222222222222", orderStr);
				// Argument order matches sendHttp: URL, encrypted order, original purchase JSON,
				// signature.
				hp.execute(m_HTTP, orderStr, m_OriginalJson, m_Signature);
			}
		}
	}

	/**
	 * Turns off resending, cancels the timer and clears the slot holding id; if no slot matches,
	 * slot 1 is cleared. The resend counter file is also emptied.
	 */
	public static void clearStoredOrder(String id)
	{
		mTimeOpen = false;
		System.out.println("---清空订单缓存---");
		String key = "GoogleChongzhi1";
		mTimenum  = 0;
		mLoginTimer.cancel(); 

			for (int x = 1; x < 5; x++)
			{
				String temp = "GoogleChongzhi" + x;
				SharedPreferences mysharedPre = mActivity.getSharedPreferences(
						temp, Activity.MODE_PRIVATE);
				String GoogleId = mysharedPre.getString("GoogleId", "");
				if (GoogleId.equals(id))
				{
					System.out.println("---相同订单清空---");
					key = "GoogleChongzhi" + x;
					break;
				}
			}

		SharedPreferences sharedPre = mActivity.getSharedPreferences(key, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.clear();
		editor.commit();
		System.out
				.println("---清空重发次数---");

		SharedPreferences TimesharedPre = mActivity.getSharedPreferences(
				"andchong_zhi", Activity.MODE_PRIVATE);
		SharedPreferences.Editor Timeeditor = TimesharedPre.edit();
		Timeeditor.clear();
		Timeeditor.commit();
	}

	/**
	 * Returns the saved resend counter, or 1 when none is saved.
	 */
	public static int getAndChongZhitime()
	{
		SharedPreferences TimesharedPre = mActivity.getSharedPreferences(
				"andchong_zhi", Activity.MODE_PRIVATE);
		int mtime = TimesharedPre.getInt("mtime", 1);
		System.out.println("---获取次数---" + mtime);
		return mtime;
	}

	/**
	 * True as soon as one of the four slots holds a non-empty order id.
	 */
	public static boolean getGoogleChongzhiEmpty()
	{
		boolean bReceipt = false;
			String temp = "";
			String GoogleId = "";
			for (int x = 1; x < 5; x++)
			{
				temp = "GoogleChongzhi" + x;
				SharedPreferences sharedPre = mActivity
						.getSharedPreferences(temp, Activity.MODE_PRIVATE);
				GoogleId = sharedPre.getString("GoogleId", "");
				if (GoogleId != "")
				{

					System.out
							.println("---进来没有啊---");
					bReceipt = true;
					break;
				}
			}
		return bReceipt;
	}

	/**
	 * Triggers the same consume pass as setup; when billing is not ready it reports a query error
	 * to native code.
	 */
	public static void query()
	{
		if (iap_is_ok) {
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (IllegalStateException e) {
				LOG_D("queryInventoryAsync failed IllegalStateException");
				e.printStackTrace();
			} catch (NullPointerException e) {
				LOG_D("queryInventoryAsync failed null exception");
				e.printStackTrace();
			}
		} else
			runnativeRechargeFailed("Query Error!");
	}

	/**
	 * True when any of the four slots holds exactly this order id; a null receipt never matches
	 * because equals is called on the stored string.
	 */
	static boolean GetStringRechargeSuccess(String receipt)
	{
		boolean bReceipt = false;
			String temp = "";
			String GoogleId = "";
			for (int x = 1; x < 5; x++)
			{
				temp = "GoogleChongzhi" + x;
				SharedPreferences sharedPre = mActivity
						.getSharedPreferences(temp, Activity.MODE_PRIVATE);
				GoogleId = sharedPre.getString("GoogleId", "");
				if (GoogleId.equals(receipt))
				{
					bReceipt = true;
					break;
				}
			}
		return bReceipt;
	}

	static String GetStringForKey()
	{
		String key = "GoogleChongzhi";
			for (int x = 1; x < 5; x++)
			{
				String temp = "GoogleChongzhi" + x;
				SharedPreferences sharedPre = mActivity
						.getSharedPreferences(temp, Activity.MODE_PRIVATE);
				String str = sharedPre.getString("GoogleId", "");
				if (str == "")
				{
					key = "GoogleChongzhi" + x;
					break;
				}
			}
		return key;
	}

	/**
	 * Runs on the timer thread: the first five ticks re-post stored orders while mTimeOpen holds;
	 * any later tick, or one after mTimeOpen is cleared, resets the count and cancels the timer.
	 */
	static void jishusendHttp()
	{
		mTimenum++;
		System.out.println("---计时器开始计数---" + mTimenum);
		if ((mTimenum <= 5) && (mTimeOpen))
		{
			AgainsendHttp("buchuang");
		} else
		{
			mTimenum = 0;
			mLoginTimer.cancel();
		}
	}

	/**
	 * Returns true when the helper is gone, so the caller treats the result as handled; otherwise
	 * IabHelper decides whether the request belongs to it.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		if (mHelper == null) return true;
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Nulling mHelper makes the billing callbacks above return early.
	 */
	public static void onDestroy()
	{
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	// Helper function to print error info to screen
	public static void alert(String message)
	{
		// Builds and shows a one-button dialog, so it has to be called on the UI thread.
		AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	public static Purchase getUserPurchase()
	{
		return mPurchase;
	}

	public static String getPurchaseProductID()
	{
		return mPurchase.getSku();
	}
	
	public static String getDeveloperPlayerID()
	{
		return mPurchase.getDeveloperPayload();
	}

	public static String getPurchaseOrderId()
	{
		return mPurchase.getOrderId();
	}

	/**
	 * Converts the USD price to cents, e.g. "4.99" times 100 gives "499".
	 */
	public static String getRechargePrice()
	{
		String rechargePrice = getUserRechargePrice();
		BigDecimal  dvalue = new BigDecimal(rechargePrice);
		return dvalue.multiply(new BigDecimal("100")).setScale(0).toString();
	}

	/**
	 * Uses the verified purchase's sku so the price lookup matches what was bought. Returns
	 * without logging when no purchase is verified or its token or order id is empty; otherwise
	 * reports to the tracker and app events, then clears the stored slot for Googleid.
	 */
	public static void sendAppFlyerLogRecharge(String Googleid) {
		if (mPurchase != null)
			mProductID = mPurchase.getSku();
		else
			return;
		String rechargePrice = getUserRechargePrice();
		BigDecimal dvalue = new BigDecimal(rechargePrice);
		dvalue.multiply(new BigDecimal("100")).setScale(0).toString();
		String OrderIdstr = mPurchase.getOrderId();
		
		if ((mPurchase.getToken().isEmpty())||(OrderIdstr == null||OrderIdstr.isEmpty())){
			return;
		}
		Syrira.getInstance().trackPurchase(Double.parseDouble(rechargePrice), priceType, mPurchase.getOrderId(), mPurchase.getSku(), mPurchase.getToken(),"REMOVE_ADS");

        Currency currency = Currency.getInstance(priceType);
        faceBookLogPurchase(rechargePrice,currency,"1",mPurchase.getSku(),mProductID );
		clearStoredOrder(Googleid);
	}
	
	/**
	 * Keeps the purchase, signature and JSON for the getters and sendHttp, but posts to the server
	 * only when both the token and the order id are non-empty.
	 */
	static void verifyPurchase(Purchase purchase)
	{
		System.out.println("--verifyPurchase-------");
		if (!purchase.getToken().isEmpty()){
			System.out.println("--verifyPurchase---!purchase.getToken().isEmpty()----");
			mPurchase = purchase;
			mSignature = mPurchase.getSignature();
			mOriginalJson = mPurchase.getOriginalJson();
			
			if(purchase.getOrderId() != null){
				System.out.println("--verifyPurchase---purchase.getOrderId() != null----");
				if (!purchase.getOrderId().isEmpty()){
					System.out.println("--verifyPurchase---!purchase.getOrderId().isEmpty()----");	
					sendHttp();
				}
			}
		}
	}
	

	/**
	 * Buckets the price into a level: below 100 gives "0", 100 to below 500 gives "1", up to 20000
	 * and above gives "6"; a "4.99" product stays at "0".
	 */
	public static void faceBookLogPurchase(String price,Currency currency,String numItems,String contentType,String productId ) {
		BigDecimal nprice = new BigDecimal(price);
		String level = "0";
		float fvalue = nprice.floatValue();
		if (fvalue >= 100 && fvalue < 500) {
			level = "1";
		}else if(fvalue >= 500 && fvalue < 2000){
			level = "2";
		}else if(fvalue >= 2000 && fvalue < 5000){
			level = "3";
		}else if(fvalue >= 5000 && fvalue < 10000){
			level = "4";
		}else if(fvalue >= 10000 && fvalue < 20000){
			level = "5";
		}else if(fvalue >= 20000){
			level = "6";
		}
		
		AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
		Bundle parameters = new Bundle();
		parameters.putString("fb_num_items", numItems);
		parameters.putString("fb_content_type", contentType);
		parameters.putString("fb_content_id", productId);
		parameters.putString("fb_level", level);
		logger.logPurchase(nprice, currency, parameters);
	}
	
	/**
	 * Goes through both maps, so a product id outside the tables, or a null one, yields null.
	 */
	public static String getUserRechargePrice()
	{
    	String mPrice = ProductRevenue_Map.get(ProductID_Map.get(mProductID));
		return mPrice;
	}

	
	/**
	 * Posts the current order fields, encrypted with RSA, together with the purchase JSON and
	 * signature saved by verifyPurchase.
	 */
	static void sendHttp() {
		String temp = String.valueOf(mShopid) + "," + mPlayerID + ","
				+ mProductID;
		String orderStr = RSA(temp);
		AsynHttpPost hp = new AsynHttpPost();
		Log.d("mSignature1111111111111", mSignature);
		Log.d("orderStr111111111111111",  orderStr);
		hp.execute(mHTTP, orderStr, mOriginalJson, mSignature)	;
	}
		
	/**
	 * Reads a base64 X.509 public key from a string resource, encrypts the UTF bytes of str with
	 * RSA/PKCS1 and returns base64 text; on any exception it returns an empty string.
	 */
	static String RSA(String str) {
		String ret = "";
		try {
			byte[] keyByte = Base64
					.decode(mActivity.getString(com.lorlabex.KingOfDesert.R.string.google_rsakey));
			X509EncodedKeySpec x509ek = new X509EncodedKeySpec(keyByte);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(x509ek);
			Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE,publicKey);
			byte[] sbt = str.getBytes();
			byte[] epByte = cipher.doFinal(sbt);
			String epStr = Base64.encode(epByte);
			ret = epStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * queueEvent runs the runnable on the GL thread, so native callbacks never run on the UI or
	 * billing threads; the two methods below do the same.
	 */
	public static void runnativeRechargeSuccess() {
		Runnable runnable = new Runnable() {
			public void run() {
				nativeRechargeSuccess();
			}
		};
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}

	public static void runnativeRechargeFailed(final String errorStr) {
		Runnable runnable = new Runnable() {
			public void run() {
				nativeRechargeFailed(errorStr);
			}
		};
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}

	public static void runnativeRechargeSuccessnew(final String productID, final String price) {
		Runnable runnable = new Runnable() {
			public void run() {
				nativeRechargeSuccessnew(productID, price);
			}
		};
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}
	
	private static native void nativeRechargeSuccess();

	private static native void nativeRechargeFailed(String errorStr);

	/**
	 * Declared here but not called anywhere in this class.
	 */
	private static native void nativeRechargePrice(String productID,String price,String symbol);
	
	private static native void nativeRechargeSuccessnew(String productID, String price);
	
}

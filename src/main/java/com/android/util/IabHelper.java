/*
 * Runs in-app purchases through the Play Store billing service, API version 3. startSetup binds
 * the service and sets mSetupDone only when in-app billing is supported. launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync throw until setup is done. A purchase is started by
 * launchPurchaseFlow, which stores the request code and listener, and is finished by
 * handleActivityResult, which matches that code and verifies the returned signature against the
 * app's public key. Inventory queries and consumes run on new threads and post their listener
 * calls to the main thread through mHandler. dispose unbinds the service and ends all use of the
 * helper.
 */
package com.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app billing (API version 3) through the Play Store's billing service. Purchases count only
 * when their signature verifies with the app's public key.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Codes 0 to 6 come from the billing service's replies; the negative -100x codes are made only
	 * by this class, to mark local failures.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final int IABHELPER_SERVICE_ERROR = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;

	/**
	 * Keys of the Bundle and Intent extras that the service fills in its replies.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Set true only when isBillingSupported returns OK, and cleared by dispose; checkSetupDone
	 * reads it before each billing operation.
	 */
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so the runnables posted from the worker threads call listeners on
	 * the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	// the purchase flow under way
	private int mRequestCode;
	/**
	 * Non-null only while a buy screen is outstanding; handleActivityResult uses it together with
	 * mRequestCode to recognise its own result.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * @param base64PublicKey the app's licence key from the Play console (X.509, base64)
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeping the application context means the helper holds no reference to the calling
		// activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the Play Store's billing service and checks that it supports in-app items of API 3.
	 * The listener is called on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When no service answers the bind intent, the listener is called at once on the caller's
		// thread and mSetupDone stays false.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device"));
			return;
		}
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Android calls this on the main thread once the bind completes, so the setup
				// listener is called there as well.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Any response other than OK leaves setup undone, and later billing calls will
					// throw IllegalStateException.
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 not supported");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_SERVICE_ERROR, "RemoteException while setting up in-app billing");
				}
				logDebug("Setup: " + result);
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				// Only the binder reference is dropped here; the connection object stays, so
				// dispose can still unbind it.
				mService = null;
			}
		};
		// The return value of bindService is not checked; the setup listener is called only from
		// onServiceConnected.
		mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public IInAppBillingService getService() {
		return mService;
	}

	/** Unbinds the billing service; the helper is unusable afterwards. */
	public void dispose() {
		// Setup is cleared first, so any later billing call fails in checkSetupDone rather than
		// using a service that is being unbound.
		mSetupDone = false;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Starts the Play Store's buy screen for sku; the outcome arrives through
	 * handleActivityResult. A refusal of the service ends in a failed result at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Throws IllegalStateException when startSetup has not succeeded.
		checkSetupDone("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A refusal is reported synchronously, and the listener is not stored, so
			// handleActivityResult will ignore any result for this request code.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The request code and listener are stored before the buy screen starts, so a result
			// that arrives quickly still finds them.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The empty fill-in Intent and the zero flag arguments start the service's
			// PendingIntent unchanged.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException | RemoteException e) {
			// Clearing the listener makes handleActivityResult return false for this request code
			// after a failed launch.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SERVICE_ERROR,
					"Failed to start the purchase flow: " + e), null);
		}
	}

	/**
	 * Hands the buy screen's result to the purchase listener. Returns false when the result
	 * is not for the purchase flow under way.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes, so the calling activity can handle its own
		// results.
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The stored listener is cleared before it is called, so each flow is reported only once
		// and the listener may start a new flow.
		mPurchaseListener = null;
		String purchaseData = null;
		String signature = null;
		// With no data Intent the response stays at the error code; with data but no RESPONSE_CODE
		// extra it defaults to OK.
		int response = BILLING_RESPONSE_RESULT_ERROR;
		if (data != null) {
			purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		}
		IabResult result;
		Purchase purchase = null;
		// The checks run in order: cancel, then any other failure, then the signature, then
		// parsing. For example, RESULT_OK with response 0 but no signature extra ends in error 6,
		// and no Purchase is made.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK
				|| purchaseData == null || signature == null) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Problem purchasing item (response " + response + ")");
		} else if (!verifyPurchase(purchaseData, signature)) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
		} else {
			try {
				// A verified string that is not valid JSON gives the -1002 result with a null
				// purchase.
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
			}
		}
		logDebug("Purchase: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Reads the owned items (those with a valid signature) on a background thread; the
	 * listener is called on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		// Each call starts its own thread, so two queries in flight may finish in either order.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// The continuation token is null, and any continuation token in the reply is
					// not followed.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> skus = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
						ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						// The three lists are parallel: index i gives the SKU, the purchase JSON
						// and the signature of one item. Items that fail verification are logged
						// and left out, and the result is still OK.
						for (int i = 0; i < purchases.size(); i++) {
							if (verifyPurchase(purchases.get(i), signatures.get(i))) {
								inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
							} else {
								logDebug("Signature verification failed for owned sku " + skus.get(i));
							}
						}
					}
					// The service's own code is passed through; on a non-OK reply the listener
					// gets an empty inventory.
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory query successful" : "Error querying owned items");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_SERVICE_ERROR, "RemoteException while querying inventory");
				} catch (JSONException e) {
					// A parse failure stops the loop, and the listener still receives the
					// inventory built up to that item.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse owned purchase data");
				}
				// A final copy is needed because the posted anonymous Runnable cannot capture the
				// reassigned result variable.
				final IabResult r = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(r, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes an owned item on a background thread so that it can be bought again; the
	 * listener is called on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// The service consumes by purchase token; Purchase takes it from the "token"
					// or "purchaseToken" field.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Consumed sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_SERVICE_ERROR, "RemoteException while consuming " + purchase);
				}
				final IabResult r = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, r);
					}
				});
			}
		}).start();
	}

	/** True when signature (base64) is the SHA1withRSA signature of data under the app's public key. */
	private boolean verifyPurchase(String data, String signature) {
		try {
			// The key is decoded from base64 again on every call. A malformed key or signature
			// string makes Base64.decode throw IllegalArgumentException, which ends in false.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON string as returned, so the
			// string must be passed unchanged.
			sig.update(data.getBytes(Charset.forName("UTF-8")));
			return sig.verify(Base64.decode(signature));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	/**
	 * The exception is unchecked, so a call made before setup fails at once on the caller's
	 * thread.
	 */
	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * Messages go to logcat only after enableDebugLogging(true).
	 */
	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}

/*
 * Entry point of an event tracker. init sets the log level, prepares WParameters and WManager,
 * creates the one shared instance and queues the start-up events. Each public tracking method
 * builds an Event and hands it to track, which stamps the device UUID and package name and moves
 * delivery onto a single background thread. That thread reads the stored undelivered events, adds
 * the new one and posts them all in one body; if the post fails, the new event is appended to the
 * store. onResume and onPause must be called in pairs so that onPause can measure time in the
 * foreground.
 */
package com.syrira.sdk.agent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.syrira.sdk.log.LogLevel;
import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Event;
import com.syrira.sdk.networking.interfaces.SDKManager;
import com.syrira.sdk.session.SessionManager;
import com.syrira.sdk.storage.interfaces.FileRepository;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Syrira {

	private static Syrira instance = null;
	/**
	 * A single thread, so events are sent in the order they are tracked and this class's store
	 * reads and writes never overlap.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * The elapsedRealtime milliseconds of the last onResume; 0 before the first one.
	 */
	private long mResumeTime;

	private Syrira() {}

	/**
	 * Sends FIRST_RUN on the very first run of the install, then OPEN on every call.
	 */
	public static Syrira init(Context ctx, LogLevel logLevel) {
		Logger.setLevel(logLevel);
		WParameters.init(ctx);
		WManager manager = WManager.init(ctx);
		// FIRST_RUN is considered only when the instance is created, so repeated init calls add
		// only OPEN events.
		if ( instance == null ) {
			instance = new Syrira();
			SessionManager session = manager.getSessionManager();
			if ( session.isFirstRun() ) {
				instance.track(new Event.Builder(Event.Type.FIRST_RUN, System.currentTimeMillis())
						.withFirstRunTime(session.getFirstRunTime())
						.withDownloadTime(getDownloadTime(ctx))
						.build());
			}
		}
		instance.track(new Event.Builder(Event.Type.OPEN, System.currentTimeMillis()).build());
		return instance;
	}

	/**
	 * Returns null until init has run.
	 */
	public static Syrira getInstance() {
		return instance;
	}

	public void trackAction(String action) {
		track(new Event.Builder(Event.Type.INAPP_ACTION, System.currentTimeMillis())
				.withAction(action)
				.build());
	}

	public void trackPurchase(double revenue, String currencyCode, String orderId,
			String productId, String purchaseToken, String purchaseType) {
		Event.Builder builder = new Event.Builder(Event.Type.PURCHASE, System.currentTimeMillis())
				.withRevenue(revenue)
				.withCurrencyCode(currencyCode)
				.withGoogleOrderId(orderId)
				.withPurchaseType(purchaseType);
		JSONObject purchaseData = new JSONObject();
		try {
			purchaseData.put("productId", productId);
			purchaseData.put("purchaseToken", purchaseToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.withPurchaseData(purchaseData.toString());
		track(builder.build());
	}

	public void onResume() {
		mResumeTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Sends TIME_SPENT, in seconds, when at least Constants.MIN_TIME passed since onResume.
	 */
	public void onPause() {
		// For example, resumed at 10000 ms and paused at 75500 ms gives 65500 ms, which is sent as
		// 65 seconds by integer division.
		long spent = SystemClock.elapsedRealtime() - mResumeTime;
		if ( spent >= Constants.MIN_TIME ) {
			track(new Event.Builder(Event.Type.TIME_SPENT, System.currentTimeMillis())
					.withTime(spent / 1000)
					.build());
		}
	}

	/**
	 * Sends the event with the stored ones on the SDK's one background thread: when sent the store
	 * is cleared, else the event joins it.
	 */
	private void track(Event event) {
		// The fields are set and the JSON text is fixed on the caller's thread, before the work is
		// queued.
		event.setUuid(WParameters.getInstance().getUUID());
		event.setPackageName(WParameters.getInstance().getPackageName());
		final String json = event.toJson().toString();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				WManager manager = WManager.getInstance();
				FileRepository repository = manager.getFileRepository();
				// Stored events come first and the new one last, so the body keeps the tracking
				// order.
				List<String> events = repository.readAll();
				events.add(json);
				SDKManager sdkManager = manager.getSDKManager();
				// A null SDKManager counts as a failed send, so the event is stored rather than
				// dropped.
				if ( sdkManager != null
						&& sdkManager.send(manager.getJSONManager().getRequestBody(events)) ) {
					repository.clear();
				} else {
					Logger.info("Event kept for later: " + json);
					repository.save(json);
				}
			}
		});
	}

	/**
	 * PackageInfo.firstInstallTime, or 0 when the package can't be read.
	 */
	private static long getDownloadTime(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}

/*
 * Gathers device and app details once, on the first init call, and keeps them in a shared
 * singleton that event code reads back. populateParams fills every field synchronously except the
 * advertising ID, which a background thread writes later, so getGoogleAdvertisingID can return
 * null right after init. clear drops the static instance so the next init collects everything
 * again. Accessors are synchronized, while the advertising ID field is volatile so the worker
 * thread's write is seen by other threads.
 */
package com.syrira.sdk.agent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Build;
import com.syrira.sdk.utils.DeviceUuidFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Locale;

public class WParameters {

	private static WParameters instance = null;
	private Location           mLocation;
	private Build              mBuild;
	private String             mVersionName;
	private String             mMacAddress;
	private String			   mAndroidID;
	private String 			   mPackageName;
	private String 			   mUUID;
	private String 			   mUserAgent;
	/**
	 * Written only by the worker thread in computeGoogleAdvertisingID, and stays null until that
	 * thread finishes.
	 */
	private volatile String	   mGoogleAdvertisingID;

	private WParameters() {}
        
	public static WParameters init(Context ctx) {
		if ( instance == null ) {
			instance = new WParameters();
			instance.populateParams(ctx);
		}
		return instance;
	}
	
	public static WParameters getInstance() {
		return instance;
	}
	
	/**
	 * Only the static reference is reset: objects already holding this instance keep its old
	 * values, and getInstance returns null until init runs again.
	 */
	public void clear() {
		instance = null;
	}
	
	private void populateParams(Context ctx) {

		String packageName = ctx.getPackageName();
		this.setPackageName(packageName);

		Build build = new Build();
		build.setBrand(android.os.Build.BRAND);
		build.setOsVersion(android.os.Build.VERSION.RELEASE);
        // Carriage returns, line feeds and commas are stripped, so a model of "A1,\nX" becomes
        // "A1X".
        build.setModel(android.os.Build.MODEL.replaceAll("\\r|\\n|\\,", ""));
        build.setLanguage(Locale.getDefault().getLanguage());
        build.setCountry(Locale.getDefault().getCountry());
		build.setCarrier(getCarrier(ctx));

		this.setBuild(build);
		this.setVersionName(getVersionAppVersion(ctx));
		this.setLocation(getUserLocation(ctx));

		WifiManager wifiMan = (WifiManager) ctx.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();

		this.setMacAddress(macAddr);
		this.setAndroidID(
				Settings.Secure.getString(ctx.getContentResolver(),
						Settings.Secure.ANDROID_ID)
		);

		DeviceUuidFactory dvcUUID = new DeviceUuidFactory(ctx);
		this.setUUID(dvcUUID.getDeviceUuid().toString());

		// For example, an OS release of 13 gives "SyriraSDK-1.5.3/Android/13".
		this.setUserAgent(
				String.format("SyriraSDK-%s/Android/%s",
						Constants.SDK_VERSION,
						android.os.Build.VERSION.RELEASE
				)
		);

		this.computeGoogleAdvertisingID(ctx);
	}

	//This method run in separated thread for get advertising_id, he cant work in main thread.
    private void computeGoogleAdvertisingID(final Context ctx) {

        // Reflection lets this compile and run without Google Play services on the classpath; if
        // the class or method is missing, or any call throws, the catch stores a fixed marker
        // instead of an ID.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
				String advertising_id;

				try {

					WeakReference<Context> ctx_reference = new WeakReference<Context>(ctx);

					Class AdvertisingIdClientClazz = Class.forName(
							"com.google.android.gms.ads.identifier.AdvertisingIdClient");

					Method getAdvertisingIdInfoMethod =
							AdvertisingIdClientClazz.getDeclaredMethod(
									"getAdvertisingIdInfo", Context.class);

					Object infoObj = getAdvertisingIdInfoMethod.invoke(null, ctx_reference.get());

					Class infoObjClazz = Class.forName(
							"com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");

					Method getIdMethod = infoObjClazz.getDeclaredMethod("getId");

					advertising_id = (String) getIdMethod.invoke(infoObj);


					// An all-zero ID gets its own marker, distinct from the failure marker, so the
					// two cases stay distinguishable.
					if (advertising_id.equals("00000000-0000-0000-0000-000000000000")) {
						advertising_id = "null advertising_id_5";
					}

				} catch (Exception e) {
					advertising_id = "no advertising_id_1";
				}
				// Every path ends here, so once the thread finishes the field holds an ID or one
				// of the two markers; a null from getId throws at the equals check and so also
				// ends in the catch marker.
				mGoogleAdvertisingID = advertising_id;
            }
        });
        thread.start();
    }

	public String getGoogleAdvertisingID(){
		return mGoogleAdvertisingID;
	}

	public synchronized String getUserAgent() {
		return mUserAgent;
	}

	private synchronized void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	/**
	 * Takes the first non-empty of SIM operator, network operator, operator name and the locale's
	 * country; a numeric operator code is split after its first three characters, so "310260"
	 * gives "310 260".
	 */
	private synchronized String getCarrier(Context ctx) {
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = "null";
        String carrierName = manager.getSimOperator();
        if(!TextUtils.isEmpty(carrierName)) {
            String mcc = carrierName.substring(0, 3);
            String mnc = carrierName.substring(3);
            carrier = mcc + " " + mnc;
        } else {
            carrierName = manager.getNetworkOperator();
            if(!TextUtils.isEmpty(carrierName)) {
                String mcc = carrierName.substring(0, 3);
                String mnc = carrierName.substring(3);
                carrier = mcc + " " + mnc;
            } else {
                carrierName = manager.getNetworkOperatorName();
                if(!TextUtils.isEmpty(carrierName)) {
                    // Operator names are cleaned like the model: CR, LF and commas are removed.
                    carrier = carrierName.replaceAll("\\r|\\n|\\,", "");
                } else {
                    carrier = Locale.getDefault().getCountry();
                }
            }
        }
        return carrier;
	}

	/**
	 * Falls back to "0" only when the package lookup fails; otherwise versionName is returned as
	 * the package manager reports it.
	 */
	private synchronized String getVersionAppVersion(Context ctx) {
		String version = "0";
		try {
			PackageInfo pInfo = ctx.getPackageManager().
			        getPackageInfo(ctx.getPackageName(), 0);
			version = pInfo.versionName;
        } catch(PackageManager.NameNotFoundException nnfe) {
            // keep the default version
        }
		return version;
        
	}

	/**
	 * Always returns a Location object whose coordinates stay 0.0 when there is no last known
	 * network location or when the lookup throws SecurityException, so Event.toJson can read them
	 * without a null check.
	 */
	private synchronized Location getUserLocation(Context ctx) {
		Location loc = new Location("");
		double longitude = 0.0;
		double latitude  = 0.0;
		try {
			LocationManager locationManager =
					(LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			Location location =
					locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			longitude = ( location == null) ? 0.0d : location.getLongitude();
			latitude  = ( location == null) ? 0.0d : location.getLatitude();
			loc.setLongitude(longitude);
			loc.setLatitude(latitude);

		} catch(SecurityException e) {
			Logger.info("Could not get Location");
		}
		
		return loc;
	}
	
	public synchronized Build getBuild() {
		return mBuild;
	}

	public synchronized void setBuild(Build mBuild) {
		this.mBuild = mBuild;
	}

	public synchronized String getVersionName() {
		return mVersionName;
	}

	public synchronized void setVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}

	public synchronized Location getLocation() {
		return mLocation;
	}

	public synchronized void setLocation(Location mLocation) {
		this.mLocation = mLocation;
	}

	public synchronized String getMacAddress() {
		return mMacAddress;
	}
	
	public synchronized void setMacAddress(String macAddress) {
		this.mMacAddress = macAddress;
	}

	public synchronized String getAndroidID() {
		return mAndroidID;
	}

	public synchronized void setAndroidID(String androidID) {
		this.mAndroidID = androidID;

	}

	public synchronized String getPackageName() {
		return mPackageName;
	}

	public synchronized void setPackageName(String packageName) {
		this.mPackageName = packageName;

	}

	public synchronized String getUUID() {
		return mUUID;
	}

	public synchronized void setUUID(String uuid) {
		this.mUUID = uuid;

	}


}

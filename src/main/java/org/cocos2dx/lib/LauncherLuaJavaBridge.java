/*
 * Static helpers that return the app's version name and code, and the device's brand, model and OS
 * release, as strings. init must store an activity first, because the version lookups read package
 * info through it. Both lookups fall back to defaults on any exception, including when no activity
 * was stored.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class LauncherLuaJavaBridge {
	
    private static Activity mActivity = null;
    
    public static void init(Activity appActivity) {
    	mActivity = appActivity;
    }
    
    /**
     * Returns versionName despite the method name; a null or empty name, or a failed lookup, gives
     * "1.0".
     */
    public static String getAppVersionCode(){
		Log.i("baseversion", "getAppVersionCode");
		String versionName = "1.0";
		try
		{
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = pi.versionName;
			if(versionName == null || versionName.length() <= 0)
			{
				versionName = "1.0";
			}
		}
		catch(Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
        return versionName;
    }
    
    /**
     * Returns the integer versionCode; zero, a negative value, or a failed lookup gives 1.
     */
    public static int getUpGoogleVersionCode(){
		Log.i("baseversion", "getAppVersionCode");
		int versionCode = 1;
		try
		{
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionCode = pi.versionCode;
			if(versionCode <= 0)
			{
				versionCode = 1;
			}
		}
		catch(Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
        return versionCode;
    }
  
    /**
     * Comma-joined brand, model and release with spaces kept, e.g. "brand,model name,13".
     */
    public static String getDeviceInfo() {
        return new StringBuilder()
        .append(android.os.Build.BRAND)
        .append(",")
        .append(android.os.Build.MODEL)
        .append(",")
        .append(android.os.Build.VERSION.RELEASE)
        .toString();
    }
    
    /**
     * Always returns false.
     */
    public static boolean needInitPlatform() {
        return false;
    }
    
    public static String getDeviceVersionInfo()
    {
    	Log.i("DeviceInfo", "getDeviceVersionInfo");
        // Returned only if building the string below throws.
        String info = "device=unknown";
        try
        {
        	String brand = android.os.Build.BRAND;			//handset factory
            String model = android.os.Build.MODEL;			//handset model
            String osVersion = android.os.Build.VERSION.RELEASE;	//handset os version
            info = "device=" + brand + ",model=" + model + ",androidosVersion="+osVersion;
            // replaceAll removes every space, e.g. model "A 10" and release "13" give
            // "device=brand,model=A10,androidosVersion=13".
            info = info.replaceAll(" ", "");
        }
        catch(Exception e)
        {
        	Log.e("DeviceInfo", "Exception", e);
        }
        return info;
    }
    
    
   
}

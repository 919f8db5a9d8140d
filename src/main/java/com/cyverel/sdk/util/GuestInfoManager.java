/*
 * Keeps guest-account data in one private SharedPreferences file per client language, so each
 * language has its own guest identity. newGuestUsername generates a guest name and holds it as a
 * cache entry. saveGuestUsername then stores it as the username and empties the cache, so the next
 * generation stores a fresh name. The password, the last-login-was-guest flag and the login count
 * share the same file, and every write commits synchronously.
 */
package com.cyverel.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyverel.sdk.platformInterface.CyveRelSDK;

import java.util.UUID;

public class GuestInfoManager {

    /**
     * Computed once at class initialization from the SDK's language, keeping the text before the
     * first underscore: enUS_Language gives "_enUS", so the file is "cyverel_guest_info_enUS"; a
     * later language change does not alter it.
     */
    public static String GUEST_SP_SUFFIX = "_"+CyveRelSDK.getInstance().getClientLanguage().toString().split("_")[0];


    public static String getGuestUsername(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("cyverel_guest_info" + GUEST_SP_SUFFIX, Activity.MODE_PRIVATE);
        // Empty string when no guest username has been saved for this language.
        String username = sharedPre.getString("GuestUsername", "");

        return username;
    }


    /**
     * Returns an already cached name if one exists, ignoring the argument; the argument is stored
     * and returned only when the cache is empty.
     */
    public static String getCacheGuestUsername(Context context,String cacheGuestUsername){
        return getOrSave(context, "GuestCacheUsername", cacheGuestUsername);
    }


    /**
     * Returns the stored guest password if there is one; otherwise stores and returns the given one.
     */
    public static String getGuestPassword(Context context,String guestPassword){
        return getOrSave(context, "GuestPassword", guestPassword);
    }


    /**
     * The stored value of key if it is not empty; otherwise stores and returns the given one.
     */
    private static String getOrSave(Context context,String key,String value){
        SharedPreferences sharedPre = context.getSharedPreferences("cyverel_guest_info" + GUEST_SP_SUFFIX, Activity.MODE_PRIVATE);
        String stored = sharedPre.getString(key, "");
        // An empty stored value counts as absent, which is why saveGuestUsername resets the cache
        // with "" rather than removing the key.
        if (stored == null || stored.isEmpty()){
            SharedPreferences.Editor editor = sharedPre.edit();
            editor.putString(key, value);
            editor.commit();
            stored = value;
        }
        return stored;
    }


    public static String newGuestUsername(Context context){
        String uuid = UUID.randomUUID().toString();
        // Drops the four hyphens at indexes 8, 13, 18 and 23 of the 36-character UUID, giving
        // "guest" plus 32 hex digits.
        String username = "guest"+uuid.substring(0,8)+uuid.substring(9,13)+uuid.substring(14,18)+uuid.substring(19,23)+uuid.substring(24);

        // Repeated calls return the same cached name until saveGuestUsername empties the cache.
        return getCacheGuestUsername(context,username);
    }


    public static void saveGuestUsername(Context context,String guestUsername){
        SharedPreferences sharedPre = context.getSharedPreferences("cyverel_guest_info" + GUEST_SP_SUFFIX, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("GuestUsername", guestUsername);

        // With the cache emptied, the next newGuestUsername stores a new name.
        editor.putString("GuestCacheUsername", "");

        editor.commit();
    }

    public static void saveLastIsGuest(Context context,Boolean isGuest){
        SharedPreferences sharedPre = context.getSharedPreferences("cyverel_guest_info" + GUEST_SP_SUFFIX, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean("LastIsGuest", isGuest);
        editor.commit();
    }

    public static boolean getLastIsGuest(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("cyverel_guest_info" + GUEST_SP_SUFFIX, Activity.MODE_PRIVATE);
        // False when never saved or after clearGuestInfo.
        boolean isGuest = sharedPre.getBoolean("LastIsGuest",false);
        return isGuest;
    }

    public static void clearGuestInfo(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("cyverel_guest_info" + GUEST_SP_SUFFIX, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        // Removes every key in this language's file, including the password, the last-guest flag
        // and the login count.
        editor.clear();
        editor.commit();
    }

    public static void addGuestLoginCount(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("cyverel_guest_info" + GUEST_SP_SUFFIX, Activity.MODE_PRIVATE);


        SharedPreferences.Editor editor = sharedPre.edit();

        // The count defaults to 0, so the first call stores 1.
        int loginCount = sharedPre.getInt("GuestLoginCount", 0) + 1;

        editor.putInt("GuestLoginCount", loginCount);

        editor.commit();
    }

    public static int getGuestLoginCount(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("cyverel_guest_info" + GUEST_SP_SUFFIX, Activity.MODE_PRIVATE);
        // Zero when no guest login has been counted for this language.
        return sharedPre.getInt("GuestLoginCount",0);
    }
}

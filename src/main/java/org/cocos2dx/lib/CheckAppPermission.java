/*
 * Checks a fixed list of runtime permissions and, on Android 6.0 and later, offers to open the
 * app's system settings page when one is missing. initCheck must run first because it stores the
 * activity and rebuilds the list, and AlertDialogToPermissiodn reads that activity before
 * AlertDialogToPermission replaces it. AlertDialogToPermission asks AlertDialogToPermissiodn for
 * the first ungranted permission, then builds and shows the dialog on the UI thread. All state
 * lives in static fields shared by every caller.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

import org.cocos2dx.lua.AppActivity;

public class CheckAppPermission {

	public static Activity mActivity;
	/**
	 * Order matters: the lookup returns the first ungranted entry, so storage is reported before
	 * camera.
	 */
	public static ArrayList<String> permissionList = new ArrayList<String>();
	
    public static void initCheck(Context cont) {
        mActivity = (Activity) cont;
        
        // Clearing first keeps repeated initCheck calls from adding duplicate entries.
        permissionList.clear();
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.CAMERA);
    }

    public static boolean isOverMarshmallow() {
        // Runtime permission requests start at API 23 (M); below that, permissions are granted at
        // install and no prompt is shown.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    public static boolean AlertDialogToPermission(Context cont)
    {
    	// True only when a dialog was scheduled. The dialog appears later on the UI thread, so
    	// this value says nothing about the user's choice.
    	boolean needcheck = false;
    	
    	if (isOverMarshmallow()) {
    		String nowPermisStr = AlertDialogToPermissiodn();
			System.out.println("----nowPermisStr----"+nowPermisStr);
    		// An empty string means every listed permission is either granted or marked true in
    		// the preferences.
    		if (nowPermisStr!=null && !nowPermisStr.isEmpty()) {
    			//显示提示， 跳到权限界面
    			mActivity = (Activity)cont;
    			// The strings are read here, outside the Runnable, and captured as finals for the
    			// dialog.
    			final String cancelstr = mActivity.getResources().getString(R.string.AppCANCEL);
    			final String settingInfostr = mActivity.getResources().getString(R.string.AppAddSettingInfo);
    			final String gotSettingstr = mActivity.getResources().getString(R.string.AppGotSetting);
    			 
    	        mActivity.runOnUiThread(new Runnable()
    			{
    				@Override
    				public void run()
    				{
    					AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
    					dialog.setTitle(settingInfostr);
    					
    					dialog.setPositiveButton(gotSettingstr, new DialogInterface.OnClickListener() {
    						
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							//进入到设置-应用权限界面
    			                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    			                Uri uri = Uri.fromParts("package", AppActivity.getContext().getPackageName(), null);
    			                intent.setData(uri);
    			                // Request code 1 identifies this return from the settings screen
    			                // in the activity's onActivityResult.
    			                mActivity.startActivityForResult(intent,1);
    						}
    					});
    					dialog.setNegativeButton(cancelstr, new DialogInterface.OnClickListener() {
    						
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							System.out.println("----nowPermisStr--2--");
    						}
    					});
    					
    					dialog.create().show();
    				}
    			});
    			needcheck = true;
    		}
    	}
    	return needcheck;
    }
    
    public static String AlertDialogToPermissiodn()
	{
		String permisStr="";
		// check 是否过。 
		int result; // 授权结果
    	int perCounts = permissionList.size();
    	
        // A stored true under a permission's own name makes a denied permission count as handled,
        // so it is skipped; a missing key reads as false.
        SharedPreferences mySharedPreferences= 
        		mActivity.getSharedPreferences("KingOfDesert", Activity.MODE_PRIVATE);
        
        for (int i=0; i<perCounts; i++) {
        	permisStr = permissionList.get(i);
            result = AppActivity.getContext().checkCallingOrSelfPermission(permisStr);
            if (result != PackageManager.PERMISSION_GRANTED){
            	Boolean flag = mySharedPreferences.getBoolean(permisStr,false);

            	// Example: storage denied with no flag returns the storage name at once; storage
            	// flagged true and camera denied returns the camera name.
            	if (!flag) {
            		return permisStr;
            	}
            }
        }
        
        // permisStr is not returned here because it would hold the last name checked, not a
        // missing permission.
        return "";
	}
    
}

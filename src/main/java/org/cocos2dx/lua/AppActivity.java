/*
 * The game's main activity keeps itself in a static field for getJavaActivity. In onCreate it sets
 * up the script bridge, permission, video, audio, login, analytics and in-app billing helpers, and
 * afterwards it passes lifecycle calls and activity results on to them. It stops the notification
 * service while the game is in front and starts it again on pause.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.CheckAppPermission;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxVideoHelperEx;
import org.cocos2dx.lib.GoogleInApp;
import org.cocos2dx.lib.LauncherLuaJavaBridge;
import org.cocos2dx.lib.notification.AutoNotificationService;
import org.lorlabex.KingOfDesert.sdk.AnalysisSDKHelper;
import org.lorlabex.KingOfDesert.sdk.AudioPlay;
import org.lorlabex.KingOfDesert.sdk.FacebookHelper;
import org.lorlabex.KingOfDesert.sdk.LoginSDKHelper;

/**
 * The game's activity: hands itself to the helpers the game's scripts call and forwards the lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * Set in onCreate and never cleared, so getJavaActivity returns null before the first
	 * onCreate.
	 */
	private static Activity sActivity = null;

	public static Activity getJavaActivity() {
		return sActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		LauncherLuaJavaBridge.init(this);
		CheckAppPermission.initCheck(this);
		Cocos2dxVideoHelperEx.SetActivity(this);
		AudioPlay.init();
		LoginSDKHelper.init(this);
		AnalysisSDKHelper.init(this);
		GoogleInApp.startSetup(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the billing helper and the Facebook share helper receive every result, whatever the
		// request code.
		GoogleInApp.onActivityResult(requestCode, resultCode, data);
		FacebookHelper.GetShareInstant().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FacebookHelper.GetShareInstant().onStart();
	}

	/**
	 * The game is in front again: the notification service stops.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Stopping the service here means it is not running while the game is shown.
		stopService(new Intent(this, AutoNotificationService.class));
		AnalysisSDKHelper.onResume();
		FacebookHelper.GetShareInstant().onResume();
	}

	/**
	 * The game leaves the front: the notification service starts.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AnalysisSDKHelper.onPause();
		FacebookHelper.GetShareInstant().onPause();
		startService(new Intent(this, AutoNotificationService.class));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FacebookHelper.GetShareInstant().onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.GetShareInstant().onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The helpers are torn down before super.onDestroy runs.
		GoogleInApp.onDestroy();
		AnalysisSDKHelper.onDestory();
		LoginSDKHelper.onDestory();
		super.onDestroy();
	}
}

/*
 * Splash activity that shows the launcher layout and, after 3 s, sends the player either straight
 * to AppActivity or to AppDownloaderActivity. startGame picks the route from a private
 * SharedPreferences boolean whose key is "isDownLoader" plus the installed versionCode. Before the
 * downloader starts, it deletes the "upd" folder under the app's files directory, using the two
 * recursive delete helpers. The activity also keeps a static reference to itself, which getChannel
 * uses to read the CHANNEL manifest meta-data.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lorlabex.KingOfDesert.AppDownloaderActivity;
import com.lorlabex.KingOfDesert.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity {
	
	/**
	 * Set in onCreate, and getChannel dereferences it, so getChannel works only after this
	 * activity has been created.
	 */
	private static Activity activity;
	private Timer timer;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		activity=this;
		TimerTask task = new TimerTask() {
			public void run() {
				// 判断是否下载完成,且和版本匹配
				startGame();
			}
		};
		// The true argument makes the timer thread a daemon, and the task runs on that thread
		// rather than the UI thread.
		timer = new Timer(true);
		timer.schedule(task, 3000);
	}

	public void startGame() {
		//启动AppDownloaderActivity
		int thisApkVersion = 0;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// If the lookup fails, the version stays 0 and the key checked below becomes
			// "isDownLoader0".
			thisApkVersion = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		SharedPreferences mySharedPreferences = getSharedPreferences("KingOfDesert", Activity.MODE_PRIVATE);
		// For example, versionCode 12 gives "isDownLoader12", so a flag stored under an older
		// version code does not count for a newer APK.
		String isDownLoaderVersion = "isDownLoader" + thisApkVersion;
		Boolean flag = mySharedPreferences.getBoolean(isDownLoaderVersion, false);
		if (flag) {
			Intent intent = new Intent(this, AppActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivityForResult(intent, 1);
			// The game path finishes the splash screen, while the downloader path leaves it
			// underneath so onActivityResult runs when the downloader returns.
			finish();
		} else {
			// The "upd" folder under this path is emptied and removed before each download.
			String writePath = getFilesDir().getAbsolutePath();
			//删除updaPath中的资源
			DelFolderOfPath(writePath + File.separator + "upd");
			startActivityForResult(new Intent(this, AppDownloaderActivity.class), 1);
		}

	}

	// 删除选定的文件夹(对应路径oFolderPath)
	public static void DelFolderOfPath(String oFolderPath) {
		try {
			// 删除完里面所有内容
			DelAllFileOfPath(oFolderPath);
			// File.delete removes only an empty directory, and its false result on failure is
			// ignored.
			File delDirPath = new File(oFolderPath);
			// 删除空文件夹
			delDirPath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件
	public static boolean DelAllFileOfPath(String oPath) {
		// Becomes true only once a subdirectory is removed, so a folder holding only files still
		// returns false.
		boolean flag = false;
		File file = new File(oPath);
		// 如果不存在则 return
		if (!file.exists()) {
			return flag;
		}
		// 如果不是目录则 return
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator: "/a/" becomes "/a/b", and "/a" becomes "/a" + "/" + "b".
			if (oPath.endsWith(File.separator)) {
				temp = new File(oPath + tempList[i]);
			} else {
				temp = new File(oPath + File.separator + tempList[i]);
			}
			// 如果下面还有文件
			if (temp.isFile()) {
				temp.delete();
			}
			// DelFolderOfPath calls DelAllFileOfPath again, and that second pass finds the
			// subdirectory already emptied before deleting it.
			if (temp.isDirectory()) {
				// 先删除文件夹里面的文件
				DelAllFileOfPath(oPath + "/" + tempList[i]);
				// 再删除空文件夹
				DelFolderOfPath(oPath + "/" + tempList[i]);
				flag = true;

			}
		}
		return flag;
	}

	// 两个activity之间的跳转
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the result, and no request code or result is acted on.
		Log.d("LaunchActivity  finish activity", "LaunchActivity");
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the pending startGame task if the activity is destroyed within its 3 s
		// delay.
		timer.cancel();
		super.onDestroy();
	}
	public static String getChannel(){
		Log.d("LaunchActivity","getChannel");
		String channel;
		try {
        ApplicationInfo appInfo  =activity.getPackageManager()  
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);  
         // A numeric meta-data value is stored as an integer, so getString returns null and getInt
         // supplies it instead; for example, CHANNEL 1001 becomes "1001".
         channel = appInfo.metaData.getString("CHANNEL");
         if(channel==null){
        	 channel=appInfo.metaData.getInt("CHANNEL")+"";
         }
		} catch (Exception e) {
			// Any failure, such as missing meta-data, yields the literal text "null" instead of a
			// null reference.
			channel="null";
		    e.printStackTrace();
		}
        return channel;
		
	}
}

/*
 * Runs the start-up path once, the way a player reaches it. It starts the local server and writes
 * a one-script update.zip for the downloader to fetch. It then opens the launcher, downloader,
 * game and guest-login screens in turn, printing each one, and waits for the guest login.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import com.cyverel.sdk.activity.CyverelGuestLoginActivity;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.lorlabex.KingOfDesert.AppDownloaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlabex.KingOfDesert.sdk.LoginSDKHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Jobs;

/**
 * Starts the game under Robolectric: `mvn -q test -Dtest=GameRun`. Prints each screen reached and
 * the openID of the guest login the game's scripts ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

	@Test
	public void run() throws Exception {
		Jobs.server();
		new File("target/standin-res").mkdirs();
		// The stream is closed before any screen opens, so the archive is complete when the
		// downloader reads it.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("target/standin-res/update.zip"));
		zip.putNextEntry(new ZipEntry("src/main.lua"));
		zip.write("-- the game's scripts\n".getBytes());
		zip.close();
		Jobs.device();

		screen(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		screen(Jobs.open(AppDownloaderActivity.class));
		screen(Jobs.open(AppActivity.class));
		LoginSDKHelper.sdkLogin();
		screen(Jobs.open(CyverelGuestLoginActivity.class));
		// The openID stays "0" until a login succeeds.
		Jobs.waitFor("the guest login", () -> !"0".equals(CyveRelSDK.getInstance().getOpenID()));
		System.out.println("GameRun: logged in as " + CyveRelSDK.getInstance().getUsername()
				+ ", openID " + CyveRelSDK.getInstance().getOpenID());
	}

	private static void screen(Activity activity) {
		System.out.println("GameRun: screen " + activity.getClass().getSimpleName());
	}
}

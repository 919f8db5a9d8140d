/*
 * Tests the game shell around the engine: the launcher, the resource downloader, the Lua bridge,
 * the permission prompt, the intro video, the background notification service and voice messages.
 * Each test runs under Robolectric with the local server from Jobs. The launcher and downloader
 * share a preferences flag, isDownLoader211, that decides whether the game starts directly. Much
 * of this work finishes on other threads, so results are awaited with Jobs.waitFor instead of
 * asserted at once.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyverel.sdk.controller.CyveRelStartServer;
import com.lorlabex.KingOfDesert.AppDownloaderActivity;
import com.lorlabex.KingOfDesert.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.CheckAppPermission;
import org.cocos2dx.lib.Cocos2dxVideoHelperEx;
import org.cocos2dx.lib.GoogleInApp;
import org.cocos2dx.lib.LauncherLuaJavaBridge;
import org.cocos2dx.lib.notification.AutoNotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlabex.KingOfDesert.sdk.AudioPlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.Jobs;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Test
	public void gameStartInitialisesTheHelpers() {
		StandInServer server = Jobs.server();
		// Counts OPEN events first, so that a new one after this game start is told apart from
		// those of earlier tests.
		long opens = server.getEvents().stream().filter(e -> e[0].contains("\"OPEN\"")).count();
		Jobs.game();
		assertEquals("127.0.0.1", CyveRelStartServer.getInstance().getHost());
		// FIRST_RUN comes once per JVM, from whichever test starts the game first
		Jobs.waitFor("FIRST_RUN and OPEN", () -> server.getEvents().stream().filter(e -> e[0].contains("\"OPEN\"")).count() > opens
				&& server.getEvents().stream().anyMatch(e -> e[0].contains("\"FIRST_RUN\"")));
		assertFalse(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
		assertNotNull(GoogleInApp.mHelper);
	}

	/**
	 * An old script under files/upd must be removed when the launcher runs, and the downloader
	 * must be started.
	 */
	@Test
	public void launchClearsOldResourcesAndStartsTheDownloader() throws Exception {
		File upd = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upd");
		new File(upd, "src").mkdirs();
		new File(upd, "src/main.lua").createNewFile();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		assertEquals("googleplay", LaunchActivity.getChannel());
		Jobs.waitFor("the downloader", () -> Jobs.started(AppDownloaderActivity.class) != null);
		assertFalse(upd.exists());
	}

	/**
	 * A flag for version 210 is ignored and the downloader still starts. The flag for 211, the
	 * version getUpGoogleVersionCode reports, sends the launcher straight to the game and finishes
	 * it. A numeric CHANNEL entry in the metadata is read back as the string "7".
	 */
	@Test
	public void launchGoesToTheGameOnlyWithThisVersionsKeyAndReadsANumericChannel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("KingOfDesert", 0);
		prefs.edit().putBoolean("isDownLoader210", true).commit();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		Jobs.waitFor("the downloader", () -> Jobs.started(AppDownloaderActivity.class) != null);
		prefs.edit().putBoolean("isDownLoader211", true).commit();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Jobs.waitFor("the launcher to finish", launch::isFinishing);
		assertNotNull(Jobs.started(AppActivity.class));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("CHANNEL", 7);
		assertEquals("7", LaunchActivity.getChannel());
	}

	/**
	 * A folder with a nested subfolder is emptied with true. A folder holding only a file, given
	 * with a trailing slash, is emptied with false. A path that does not exist gives false.
	 */
	@Test
	public void delAllFileOfPathEmptiesTheFolderAndTellsOfSubfolders() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d");
		new File(dir, "sub/deeper").mkdirs();
		new File(dir, "a").createNewFile();
		new File(dir, "sub/deeper/b").createNewFile();
		assertTrue(LaunchActivity.DelAllFileOfPath(dir.getPath()));
		assertEquals(0, dir.list().length);
		new File(dir, "a").createNewFile();
		assertFalse(LaunchActivity.DelAllFileOfPath(dir.getPath() + "/"));
		assertEquals(0, dir.list().length);
		assertFalse(LaunchActivity.DelAllFileOfPath(dir.getPath() + "/none"));
	}

	/**
	 * With no update.zip the downloader shows download_failed as its content text. With the
	 * archive present it unpacks it under files/upd, sets isDownLoader211, starts the game and
	 * finishes.
	 */
	@Test
	public void downloadUnpacksTheResourcesAndStartsTheGame() throws Exception {
		Jobs.server();
		File zip = new File("target/standin-res/update.zip");
		zip.delete();
		AppDownloaderActivity failed = Robolectric.buildActivity(AppDownloaderActivity.class).setup().get();
		String failure = failed.getString(R.string.download_failed);
		Jobs.waitFor("the failure", () -> ((TextView) shadowOf(failed).getContentView()).getText().toString().equals(failure));
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("src/main.lua"));
			out.write("print(1)".getBytes());
		}
		AppDownloaderActivity downloader = Robolectric.buildActivity(AppDownloaderActivity.class).setup().get();
		Jobs.waitFor("the game", () -> Jobs.started(AppActivity.class) != null);
		assertEquals("print(1)", new String(Files.readAllBytes(new File(downloader.getFilesDir(), "upd/src/main.lua").toPath())));
		assertTrue(downloader.getSharedPreferences("KingOfDesert", 0).getBoolean("isDownLoader211", false));
		assertTrue(downloader.isFinishing());
	}

	/**
	 * getDeviceVersionInfo drops the space in the model ("Phone 9" becomes "Phone9"), while
	 * getDeviceInfo keeps it.
	 */
	@Test
	public void bridgeGivesVersionAndDeviceInfo() {
		ShadowBuild.setBrand("Acme");
		ShadowBuild.setModel("Phone 9");
		ShadowBuild.setVersionRelease("15");
		Jobs.game();
		assertEquals("2.1.1", LauncherLuaJavaBridge.getAppVersionCode());
		assertEquals(211, LauncherLuaJavaBridge.getUpGoogleVersionCode());
		assertEquals("Acme,Phone 9,15", LauncherLuaJavaBridge.getDeviceInfo());
		assertEquals("device=Acme,model=Phone9,androidosVersion=15", LauncherLuaJavaBridge.getDeviceVersionInfo());
	}

	/**
	 * Without the permissions, the call shows a dialog and returns true, and its positive button
	 * opens the app's details settings. Once storage and camera are granted, the call returns
	 * false.
	 */
	@Test
	public void permissionPromptOpensTheAppSettings() {
		AppActivity game = Jobs.game();
		assertTrue(CheckAppPermission.AlertDialogToPermission(game));
		// Idling the main looper lets the dialog be shown before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.lorlabex.KingOfDesert", settings.getDataString());
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		assertFalse(CheckAppPermission.AlertDialogToPermission(game));
	}

	/**
	 * playVideo adds two views to the decor view. Whether the 1000 ms clip runs out (idle for 2 s)
	 * or skip is clicked, both views must go and the video must count as finished. With the player
	 * emulating invalid-state errors, a missing file started on the GL thread must end the same
	 * way.
	 */
	@Test
	public void introVideoShowsSkipAndGoesAwayWhenDoneOrSkipped() throws Exception {
		AppActivity game = Jobs.game();
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		int views = decor.getChildCount();
		String video = "/sdcard/intro.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		for (boolean skip : new boolean[] {false, true}) {
			Cocos2dxVideoHelperEx.playVideo(video);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(views + 2, decor.getChildCount());
			assertFalse(Cocos2dxVideoHelperEx.isVideoFinished());
			Cocos2dxVideoHelperEx.startVideo();
			if (skip) {
				game.findViewById(R.id.skipbutton).performClick();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			assertEquals(views, decor.getChildCount());
			assertTrue(Cocos2dxVideoHelperEx.isVideoFinished());
		}
		// a player as on a device: a call in the wrong state throws
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		Cocos2dxVideoHelperEx.playVideo("missing.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(views + 2, decor.getChildCount());
		// A FutureTask lets the test wait for the GL thread to run startVideo, and get rethrows
		// any exception it raised.
		FutureTask<Void> start = new FutureTask<Void>(Cocos2dxVideoHelperEx::startVideo, null);
		game.runOnGLThread(start);
		start.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(views, decor.getChildCount());
		assertTrue(Cocos2dxVideoHelperEx.isVideoFinished());
	}

	/**
	 * Pausing the game starts AutoNotificationService, and the test rebuilds it from that intent.
	 * The task list shows only the app's own task, while its process is marked cached, so the
	 * service must post one notice that opens AppActivity.
	 */
	@Test
	public void backgroundNoticeIsPostedWhileAnotherAppIsInFront() throws Exception {
		Jobs.server();
		Jobs.device();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AppActivity.class).setup().pause();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(AutoNotificationService.class.getName(), intent.getComponent().getClassName());
		// as on a recent platform: only the app's own task is listed, its process is in the background
		ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
		own.topActivity = new ComponentName(app, AppActivity.class);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pid = android.os.Process.myPid();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(own));
		shadowOf(am).setProcesses(Arrays.asList(process));
		ServiceController<AutoNotificationService> service = Robolectric.buildService(AutoNotificationService.class, intent).create();
		NotificationManager notices = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service is given this long to run before the notice is checked.
		Thread.sleep(55000);
		Jobs.waitFor("the notice", () -> shadowOf(notices).size() == 1);
		Intent open = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
		service.destroy();
	}

	/**
	 * Records 100 ms from a synthetic source into files/voice/<id>.spx, then plays it back. The
	 * state must read "1" while playing, then "0", and some non-zero sample must reach the audio
	 * track.
	 */
	@Test
	public void voiceMessageIsRecordedAndPlayedBack() throws Exception {
		AppActivity game = Jobs.game();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// A repeating ramp: i % 20 * 1000 runs 0, 1000, ... 19000, which stays inside
					// the short range.
					pcm[offset + i] = (short) (i % 20 * 1000);
				}
				return size;
			}
		});
		boolean[] heard = {false};
		CountDownLatch checked = new CountDownLatch(1); // playback waits until the test has seen it playing
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
			// Any non-zero byte counts, which shows the recording was not silent.
			for (byte b : pcm) {
				heard[0] |= b != 0;
			}
			try {
				checked.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		String id = "p" + System.nanoTime();
		AudioPlay.startRecord(id);
		Thread.sleep(100);
		AudioPlay.stopRecord();
		File spx = new File(game.getFilesDir(), "voice/" + id + ".spx");
		Jobs.waitFor("the recording", () -> spx.length() > 0);
		AudioPlay.startPlay(id + ".spx");
		assertEquals("1", AudioPlay.getPlayingState());
		checked.countDown();
		Jobs.waitFor("the playback", () -> AudioPlay.getPlayingState().equals("0"));
		assertTrue(heard[0]);
	}
}

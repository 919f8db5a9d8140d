/*
 * Fetches a zip over HTTP on a worker thread and copies it to files/update.zip while showing
 * whole-percent progress. It then unpacks the zip into files/upd, deletes it, records a
 * per-version flag in the KingOfDesert preferences and opens AppActivity. Every UI change goes
 * through showStatus or runOnUiThread because download runs off the main thread. Any exception
 * stops the chain and leaves a failure message on screen, with the flag still unset.
 */
package com.lorlabex.KingOfDesert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lua.AppActivity;

/**
 * Downloads the resource package at download_url, unpacks it into files/upd, marks this version
 * as downloaded ("isDownLoader<versionCode>", as LaunchActivity reads it) and starts the game.
 */
public class AppDownloaderActivity extends Activity {

	private TextView mStatusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatusText = new TextView(this);
		setContentView(mStatusText);
		// The screen starts at 0 percent; download_progress takes the percent as its format
		// argument.
		mStatusText.setText(getString(R.string.download_progress, 0));
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		File zipFile = new File(getFilesDir(), "update.zip");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getString(R.string.download_url)).openConnection();
			// This is -1 when the server sends no length, and the total > 0 check below then skips
			// all progress updates.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(zipFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int shown = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// The text changes only when the whole percent rises. For example, total 200000
				// and done 16384 gives 8, so at most about 100 updates are posted. done is a long,
				// so done * 100 cannot overflow an int.
				if (total > 0 && done * 100 / total > shown) {
					shown = (int) (done * 100 / total);
					showStatus(getString(R.string.download_progress, shown));
				}
			}
			out.close();
			in.close();
			conn.disconnect();

			showStatus(getString(R.string.download_unpacking));
			unzip(zipFile, new File(getFilesDir(), "upd"));
			zipFile.delete();

			// The flag key carries the installed versionCode, so a flag set under one version code
			// is not seen under another.
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			getSharedPreferences("KingOfDesert", MODE_PRIVATE).edit()
					.putBoolean("isDownLoader" + versionCode, true).commit();
			runOnUiThread(new Runnable() {
				public void run() {
					startActivity(new Intent(AppDownloaderActivity.this, AppActivity.class));
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			showStatus(getString(R.string.download_failed));
		}
	}

	/**
	 * Writes each entry to dir plus the entry's name and creates parent folders first; directory
	 * entries only create folders.
	 */
	private void unzip(File zipFile, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			File file = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			int n;
			while ((n = zip.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
		}
		zip.close();
	}

	private void showStatus(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				mStatusText.setText(text);
			}
		});
	}
}

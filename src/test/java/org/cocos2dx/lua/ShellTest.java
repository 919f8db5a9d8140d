package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyverel.sdk.controller.CyveRelStartServer;
import com.lorlabex.KingOfDesert.AppDownloaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.GoogleInApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Jobs;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Test
	public void gameStartInitialisesTheHelpers() {
		StandInServer server = Jobs.server();
		int events = server.getEvents().size();
		Jobs.game();
		assertEquals("127.0.0.1", CyveRelStartServer.getInstance().getHost());
		Jobs.waitFor("FIRST_RUN and OPEN", () -> server.getEvents().size() >= events + 2);
		String bodies = "";
		for (String[] event : server.getEvents()) {
			bodies += event[0];
		}
		assertTrue(bodies.contains("\"FIRST_RUN\""));
		assertTrue(bodies.contains("\"OPEN\""));
		assertFalse(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
		assertNotNull(GoogleInApp.mHelper);
	}
}

package org.lorlabex.KingOfDesert.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.syrira.sdk.Env;
import com.syrira.sdk.agent.Constants;
import com.syrira.sdk.agent.WManager;
import com.syrira.sdk.networking.interfaces.SDKManager;

import java.time.Duration;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.Jobs;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/** The first event the collector received holding that text, or null. */
	static JSONObject sent(String text) {
		try {
			// Each body is a pair: index 0 is the JSON text that was posted and index 1 is the
			// signature that the signing test checks.
			for (String[] body : Jobs.server().getEvents()) {
				JSONArray events = new JSONObject(body[0]).getJSONArray("events");
				for (int i = 0; i < events.length(); i++) {
					// The whole event is matched as text, so the search string may sit in its name
					// or in any value; the first match across all bodies wins.
					if (events.get(i).toString().contains(text)) {
						return events.getJSONObject(i);
					}
				}
			}
			return null;
		} catch (Exception e) {
			// Parse errors become test failures here, which lets sent be called inside a waitFor
			// condition that cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}

	static String logs(String tag) {
		// The messages are joined with newlines, so the regex checks below need (?s) for .* to
		// cross lines.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	@Test
	public void eachTrackingCallReachesItsServices() throws Exception {
		Jobs.game();
		String n = "" + System.nanoTime();
		AnalysisSDKHelper.kochava_trackEvent("k" + n, "v");
		AnalysisSDKHelper.sendAppsFlyerTrackingWithEvent("a" + n, "v");
		AnalysisSDKHelper.trackPurchaseEvent("prod" + n, "4.99");
		// The same product id is used again with a null price, so sent returns whichever of the
		// two purchase events arrived first; either one must carry t PURCHASE.
		AnalysisSDKHelper.trackPurchaseEvent("prod" + n, null);
		AnalysisSDKHelper.KingOfDesert_trackEvent("Guide_Step" + n, "v");
		AnalysisSDKHelper.KingOfDesert_trackEvent("CityHallUpdate", "12");
		AnalysisSDKHelper.KingOfDesert_trackEvent("LoginCompletion", "v");
		AnalysisSDKHelper.KingOfDesert_trackEvent("x_CityHallAchieved_Lv_" + n, "v");
		AnalysisSDKHelper.KingOfDesert_trackEvent("PLAYERLEADERSHIP" + n, "v");
		AnalysisSDKHelper.KingOfDesert_trackEvent("GuideStep_" + n, "v");
		// Only the last call is awaited, so the checks below assume that the earlier calls reached
		// the collector no later than this one.
		Jobs.waitFor("the guide step", () -> sent("GuideStep_" + n) != null);
		assertNotNull(sent("x_CityHallAchieved_Lv_" + n));
		assertNotNull(sent("PLAYERLEADERSHIP" + n));
		// Guide_Step and CityHallUpdate never reach the collector, but Guide_Step still reaches
		// AppsFlyer and CityHallUpdate with "12" becomes the Facebook level event with
		// fb_level=12.
		assertNull(sent("Guide_Step" + n));
		assertNull(sent("CityHallUpdate"));
		assertEquals("PURCHASE", sent("prod" + n).getString("t"));
		String af = logs("AppsFlyer");
		for (String key : new String[] { "k", "a", "Guide_Step", "PLAYERLEADERSHIP" }) {
			assertTrue(key, af.contains("trackEvent " + key + n));
		}
		assertTrue(af.contains("startTracking " + RuntimeEnvironment.getApplication().getPackageName() + " devKey=kod-devkey"));
		assertTrue(af.contains("setCustomerUserId " + CyveRelSDK.getInstance().getOpenID()));
		assertTrue(af.matches("(?s).*trackEvent af_purchase .*prod" + n + ".*"));
		assertTrue(logs("Facebook").matches("(?s).*logEvent fb_mobile_level_achieved .*fb_level=12.*"));
	}

	@Test
	public void eventsReachTheCollectorSignedAndUndeliveredOnesWithTheNext() throws Exception {
		Jobs.game();
		String n = "" + System.nanoTime();
		SDKManager http = WManager.getInstance().getSDKManager();
		// Nothing listens on port 1, so this upload fails and the event must be kept in the file
		// repository instead.
		http.setSpec("http://127.0.0.1:1/syrira/events");
		AnalysisSDKHelper.KingOfDesert_trackEvent("GuideStep_a" + n, "");
		Jobs.waitFor("the kept event", () -> WManager.getInstance().getFileRepository().readAll().toString().contains("GuideStep_a" + n));
		http.setSpec(Env.END_POINT);
		AnalysisSDKHelper.KingOfDesert_trackEvent("GuideStep_b" + n, "");
		// The kept event is expected to go out together with this one in a single body, which the
		// together flag checks below.
		Jobs.waitFor("the next event", () -> sent("GuideStep_b" + n) != null);
		assertNotNull(sent("FIRST_RUN"));
		assertNotNull(sent("OPEN"));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Constants.AUTHENTICATION_KEY.getBytes("UTF-8"), "HmacSHA256"));
		boolean together = false;
		for (String[] body : Jobs.server().getEvents()) {
			StringBuilder hex = new StringBuilder();
			// doFinal resets the Mac, so one instance can sign every body; %02x pads and masks
			// each byte, so 10 gives "0a" and -1 gives "ff".
			for (byte b : mac.doFinal(body[0].getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			assertEquals(hex.toString(), body[1]);
			together |= body[0].contains("GuideStep_a" + n) && body[0].contains("GuideStep_b" + n);
		}
		assertTrue(together);
	}

	@Test
	public void facebookLoginShareAndLogout() {
		Jobs.game();
		FacebookHelper fb = FacebookHelper.GetShareInstant();
		GraphUser[] user = new GraphUser[1];
		// The array lets the lambda store the user that the test then reads.
		fb.Login((u, r) -> user[0] = u);
		Jobs.waitFor("the user", () -> user[0] != null);
		// With an empty story no dialog opens, and only the "sharefb" log line shows that the
		// share was handled.
		fb.sharetofb("http://link", "Title", "sub", "pic", "");
		Jobs.waitFor("the empty share", () -> logs("Facebook").contains("sharefb"));
		assertNull(ShadowDialog.getLatestDialog());
		fb.sharetofb("http://link", "Title", "sub", "pic", "Story");
		Jobs.waitFor("the feed dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first child is the layout that the feed dialog builds, holding the name, the
		// description and then the Share button.
		ViewGroup story = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(dialog.isShowing());
		assertEquals("Title", ((TextView) story.getChildAt(0)).getText().toString());
		assertEquals("Story", ((TextView) story.getChildAt(1)).getText().toString());
		// Clicking Share dismisses the dialog.
		story.getChildAt(2).performClick();
		assertFalse(dialog.isShowing());
		fb.Logout();
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void eventJsonHoldsOnlySetValuesAndTheDevice() throws Exception {
		Jobs.game();
		String n = "" + System.nanoTime();
		// A price of "0" must leave rv out of the purchase event while pt and cc are still set.
		AnalysisSDKHelper.sendWizzoTrackingWithEvent("prod" + n, "0", "order" + n, "USD", 0);
		AnalysisSDKHelper.KingOfDesert_trackEvent("GuideStep_" + n, "");
		Jobs.waitFor("the guide step", () -> sent("GuideStep_" + n) != null);
		JSONObject purchase = sent("order" + n);
		JSONObject action = sent("GuideStep_" + n);
		assertFalse(purchase.has("rv"));
		assertEquals("REMOVE_ADS", purchase.getString("pt"));
		assertEquals("USD", purchase.getString("cc"));
		// A plain action event must carry none of the purchase or time fields.
		for (String key : new String[] { "pt", "rv", "tm", "cc", "receipt_id", "purchaseData", "dt", "ft" }) {
			assertFalse(key, action.has(key));
		}
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), action.getString("ap"));
		assertFalse(action.getString("u").isEmpty());
		assertEquals(action.getString("u"), action.getString("uuid"));
	}

	@Test
	public void timeSpentIsSentFromMinTimeOn() throws Exception {
		Jobs.game();
		AnalysisSDKHelper.onResume();
		// The first session lasts 1 ms less than MIN_TIME and the second lasts exactly MIN_TIME.
		// Because sent returns the first TIME_SPENT event, the check only passes if the short
		// session sent none; tm is expected in whole seconds, MIN_TIME / 1000.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Constants.MIN_TIME - 1));
		AnalysisSDKHelper.onPause();
		AnalysisSDKHelper.onResume();
		ShadowSystemClock.advanceBy(Duration.ofMillis(Constants.MIN_TIME));
		AnalysisSDKHelper.onPause();
		Jobs.waitFor("the time spent", () -> sent("TIME_SPENT") != null);
		assertEquals(Constants.MIN_TIME / 1000, sent("TIME_SPENT").getLong("tm"));
	}
}

/*
 * Tests the in-app billing path: the static GoogleInApp helper, the IabHelper it wraps, and
 * AsynHttpPost, which posts orders to the local server. The billing service is made bindable
 * through Robolectric's package manager, and the Native shadow collects the failures meant for
 * native code. Pending orders live in preference files GoogleChongzhi1 to GoogleChongzhi4 under
 * the key GoogleId, and a server answer naming an order empties its slot. GoogleInApp keeps static
 * state (iap_is_ok, mActivity, the listener), so the tests that read it set what they need first.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.android.util.AsynHttpPost;
import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Purchase;
import com.android.vending.billing.IInAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import standin.Jobs;
import standin.StandInBillingService;
import standin.StandInServer;

/**
 * Native replaces GoogleInApp's failure callback into native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingTest.Native.class)
public class BillingTest {

	/**
	 * The order endpoint, passed to purchase as the third comma-separated field.
	 */
	static final String URL = "http://127.0.0.1:18080/order";
	static final String SKU = "kod.gold.usd4.99.android";

	@Implements(GoogleInApp.class)
	public static class Native {
		/**
		 * A copy-on-write list lets the test thread poll it while another thread adds to it.
		 */
		static final List<String> failed = new CopyOnWriteArrayList<String>();

		@Implementation
		protected static void nativeRechargeFailed(String error) {
			failed.add(error);
		}
	}

	/**
	 * Registers a ResolveInfo for the billing bind intent, with the package set, and tells
	 * Robolectric which binder bindService returns for it. A null argument uses
	 * StandInBillingService's own onBind.
	 */
	static void bind(IBinder binder) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "Billing";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "Billing"), binder != null ? binder
						: Robolectric.buildService(StandInBillingService.class).get().onBind(intent));
	}

	/**
	 * Matches with contains because the id sits inside the order text the server recorded.
	 */
	static boolean posted(StandInServer server, String orderId) {
		return server.getOrders().stream().anyMatch(o -> o.get("order").contains(orderId));
	}

	/**
	 * First a purchase request must end in the failure callback. Then a successful result fed
	 * straight to the listener must be stored, reported as a PURCHASE event, posted as an order
	 * and cleared. Last, an order written into slot 3 must be resent by AgainsendHttp and cleared.
	 */
	@Test
	public void unpaidPurchaseFailsAndAVerifiedOneIsReported() throws Exception {
		Native.failed.clear();
		// Reset so that the wait below shows setup succeeding in this test.
		GoogleInApp.iap_is_ok = false;
		bind(null);
		StandInBillingService.addSku(SKU, "$4.99");
		StandInBillingService.addSku("kod.gold.usd9.99.android", "$9.99");
		Jobs.game();
		Jobs.waitFor("billing setup", () -> GoogleInApp.iap_is_ok);
		GoogleInApp.getIAPPrice();
		Jobs.waitFor("the prices", () -> !GoogleInApp.getPriceList().isEmpty());
		// Each SKU gives "sku__price__", joined by "@@" in the order the SKUs were added.
		assertEquals(SKU + "__$4.99__@@kod.gold.usd9.99.android__$9.99__", GoogleInApp.getPriceList());
		GoogleInApp.purchase(SKU + ",p1," + URL, 3);
		Jobs.waitFor("the failure callback", () -> !Native.failed.isEmpty());

		StandInServer server = Jobs.server();
		// A nanoTime id keeps posted from matching an order left by an earlier test.
		String id = "GPA." + System.nanoTime();
		synchronized (server) { // the server answers the order, which clears it, only after this block
			GoogleInApp.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase("inapp",
					"{\"orderId\":\"" + id + "\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t\"}", "sig"));
			// True while any slot holds an order, as storedOrdersTakeTheFourSlotsInTurn shows, so
			// this proves the order was stored before the answer came.
			assertTrue(GoogleInApp.getGoogleChongzhiEmpty());
		}
		Jobs.waitFor("the PURCHASE event", () -> server.getEvents().stream()
				.anyMatch(e -> e[0].contains("PURCHASE") && e[0].contains(id)));
		// Goes false once the server's answer has emptied the slot.
		Jobs.waitFor("the order cleared", () -> !GoogleInApp.getGoogleChongzhiEmpty());
		assertTrue(posted(server, id));
		// The purchase is also written to the analytics log as a logPurchase message.
		assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(l -> l.msg.startsWith("logPurchase")));

		// Writes a leftover order into slot 3 directly, with every field the resend reads: id,
		// order URL, signature and original JSON.
		GoogleInApp.mActivity.getSharedPreferences("GoogleChongzhi3", 0).edit().putString("GoogleId", "old" + id)
				.putString("mHTTP", URL).putString("mSignature", "s")
				.putString("mOriginalJson", "{\"orderId\":\"old" + id + "\"}").commit();
		GoogleInApp.AgainsendHttp("buchuang");
		Jobs.waitFor("the stored order resent and cleared", () -> posted(server, "old" + id)
				&& !GoogleInApp.getGoogleChongzhiEmpty());
	}

	/**
	 * No bind call here, so billing setup cannot succeed and purchase must report "Purchase
	 * Error!" to native code.
	 */
	@Test
	public void withoutBillingServicePurchaseReportsAnError() {
		Native.failed.clear();
		GoogleInApp.iap_is_ok = false;
		Jobs.game();
		assertFalse(GoogleInApp.iap_is_ok);
		GoogleInApp.purchase(SKU + ",p1," + URL, 3);
		Jobs.waitFor("the failure callback", () -> Native.failed.contains("Purchase Error!"));
	}

	/**
	 * Checks IabHelper's signature check with a fresh 1024-bit RSA key, whose public half is given
	 * to the helper in Base64. The data is signed with SHA1withRSA. Of the three cases (correct,
	 * data altered after signing, signature not valid), only the first may succeed, and the
	 * failures carry no Purchase.
	 */
	@Test
	public void onlyCorrectlySignedPurchasesSucceed() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// A minimal billing service: it reports billing as supported and hands out a buy intent,
		// and every other call returns nothing.
		bind(new IInAppBillingService.Stub() {
			public int isBillingSupported(int v, String p, String t) {
				return 0;
			}

			public Bundle getSkuDetails(int v, String p, String t, Bundle s) {
				return null;
			}

			// launchPurchaseFlow needs a BUY_INTENT to start; FLAG_IMMUTABLE is given because
			// recent platforms refuse a PendingIntent without a mutability flag.
			public Bundle getBuyIntent(int v, String p, String sku, String t, String d) {
				Bundle b = new Bundle();
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
						new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return b;
			}

			public Bundle getPurchases(int v, String p, String t, String c) {
				return null;
			}

			public int consumePurchase(int v, String p, String t) {
				return 0;
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IabHelper helper = new IabHelper(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		List<IabResult> setup = new ArrayList<IabResult>();
		helper.startSetup(setup::add);
		Jobs.waitFor("setup", () -> !setup.isEmpty());
		String data = "{\"orderId\":\"o1\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String sig = Base64.getEncoder().encodeToString(signer.sign());
		String[][] cases = { { data, sig }, { data.replace("o1", "o2"), sig }, { data, "sig" } };
		List<Object[]> results = new ArrayList<Object[]>();
		for (String[] c : cases) {
			// handleActivityResult returns true for request code 7, the code the flow was launched
			// with.
			helper.launchPurchaseFlow(activity, SKU, 7, (r, p) -> results.add(new Object[] { r, p }), "p1");
			assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK,
					new Intent().putExtra("INAPP_PURCHASE_DATA", c[0]).putExtra("INAPP_DATA_SIGNATURE", c[1])));
		}
		assertTrue(((IabResult) results.get(0)[0]).isSuccess());
		assertEquals("o1", ((Purchase) results.get(0)[1]).getOrderId());
		for (int i = 1; i < 3; i++) {
			assertTrue(((IabResult) results.get(i)[0]).isFailure());
			assertNull(results.get(i)[1]);
		}
	}

	/**
	 * Posts are made as (URL, c, original JSON, signature). An order answer that has no orderId or
	 * is not JSON leaves both slots alone. An empty signature still clears slot B, so only the
	 * orderId picks the slot.
	 */
	@Test
	public void onlyAWellFormedOrderAnswerTouchesTheStoredOrder() throws Exception {
		// Starts the server that answers the posts.
		Jobs.server();
		GoogleInApp.mActivity = Robolectric.buildActivity(Activity.class).get();
		SharedPreferences a = GoogleInApp.mActivity.getSharedPreferences("GoogleChongzhi1", 0);
		SharedPreferences b = GoogleInApp.mActivity.getSharedPreferences("GoogleChongzhi2", 0);
		a.edit().putString("GoogleId", "A").commit();
		b.edit().putString("GoogleId", "B").commit();
		// get blocks until the task has finished, so the preferences are read only after it.
		new AsynHttpPost().execute(URL, "c", "{}", "s").get();
		new AsynHttpPost().execute(URL, "c", "no json", "s").get();
		assertEquals("A", a.getString("GoogleId", ""));
		assertEquals("B", b.getString("GoogleId", ""));
		new AsynHttpPost().execute(URL, "c", "{\"orderId\":\"B\"}", "").get();
		assertEquals("A", a.getString("GoogleId", ""));
		assertEquals("", b.getString("GoogleId", ""));
		new AsynHttpPost().execute(URL, "c", "{\"orderId\":\"A\"}", "s").get();
		assertEquals("", a.getString("GoogleId", ""));
	}

	/**
	 * GetStringForKey returns the first empty slot and plain "GoogleChongzhi" when all four are
	 * full. With slots 1 to 3 cleared, slot 1 is free again, while slot 4 still holds G4 until it
	 * is cleared too.
	 */
	@Test
	public void storedOrdersTakeTheFourSlotsInTurn() {
		GoogleInApp.mActivity = Robolectric.buildActivity(Activity.class).get();
		for (int x = 1; x < 5; x++) {
			assertEquals("GoogleChongzhi" + x, GoogleInApp.GetStringForKey());
			GoogleInApp.mActivity.getSharedPreferences("GoogleChongzhi" + x, 0).edit().putString("GoogleId", "G" + x).commit();
		}
		assertEquals("GoogleChongzhi", GoogleInApp.GetStringForKey());
		for (int x = 1; x < 4; x++) {
			GoogleInApp.clearStoredOrder("G" + x);
		}
		assertEquals("GoogleChongzhi1", GoogleInApp.GetStringForKey());
		assertTrue(GoogleInApp.getGoogleChongzhiEmpty());
		GoogleInApp.clearStoredOrder("G4");
		assertFalse(GoogleInApp.getGoogleChongzhiEmpty());
	}
}

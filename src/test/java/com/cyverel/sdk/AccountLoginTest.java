package com.cyverel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyverel.sdk.activity.CyveRelAutoLoginActivity;
import com.cyverel.sdk.activity.CyveRelLoginActivity;
import com.cyverel.sdk.activity.CyveRelRegisterActivity;
import com.cyverel.sdk.activity.CyverelGuestLoginActivity;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.model.Server;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.ClientLanguage;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.sdk.util.RC4_java;
import com.cyverel.sdk.util.RSAEncrypt;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlabex.KingOfDesert.sdk.LoginSDKHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Jobs;

/**
 * Installs Native for every test in this class, so the SDK's call into native code on login lands
 * in Java.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountLoginTest.Native.class)
public class AccountLoginTest {

	/**
	 * Only nativeLoginSuccess is replaced; the rest of LoginSDKHelper runs as written.
	 */
	@Implements(LoginSDKHelper.class)
	public static class Native {
		/**
		 * Shared between the shadow and the tests: a test clears it, triggers a login, then reads
		 * the openID that reached the native side from index 0.
		 */
		static List<String> logins = new ArrayList<String>();

		@Implementation
		protected static boolean nativeLoginSuccess(String openId) {
			logins.add(openId);
			return true;
		}
	}

	/** An account the stand-in knows, registered as the protocol says; returns its name. */
	private static String account(String password) throws Exception {
		// The nanoTime suffix gives a name that no earlier call has registered.
		String name = "u" + System.nanoTime();
		// The password goes through MD5, then RC4 under a fixed key, then RSAEncrypt, and is
		// URL-encoded below because it travels in a query string.
		String pwd = RSAEncrypt.getInstance().encrypt(RC4_java.encry_RC4(MD5Encrypt.MD5(password), "SJ4E9HO0FX"));
		get("register?random=0&username=" + RC4_java.encry_RC4(name, "cyverel") + "&password=" + URLEncoder.encode(pwd, "UTF-8"));
		return name;
	}

	/**
	 * Reads the whole reply body as UTF-8 and parses it as a single JSON object; a reply that is
	 * not JSON throws and fails the test.
	 */
	private static JSONObject get(String call) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18080/cyverel/" + call).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/**
	 * Defaults to an empty JSON array when nothing is stored; the key ends in the language app ID
	 * that initFetchesTheServerList asserts.
	 */
	private static String users(Activity a) {
		return a.getSharedPreferences("user", 0).getString("users_us_71", "[]");
	}

	/**
	 * With the host cleared first, the test expects game start to fill in the server list, whose
	 * first entry must point at the local server's port.
	 */
	@Test
	public void initFetchesTheServerList() {
		CyveRelStartServer.getInstance().setHost(null);
		Jobs.game();
		assertEquals("_us_71", CyveRelSDK.getInstance().getLanguageAppID());
		assertEquals(18080, CyveRelStartServer.getInstance().getServers().get(0).getPort());
	}

	/**
	 * A first login on a fresh install makes a guest whose openID reaches the native side and
	 * matches the server's userinfo record. After Jobs.restart, guestLogin must bring back that
	 * same guest.
	 */
	@Test
	public void guestLoginOnAFreshInstall() throws Exception {
		Jobs.game();
		Native.logins.clear();
		LoginSDKHelper.sdkLogin();
		Jobs.open(CyverelGuestLoginActivity.class);
		// The login completes asynchronously, so the test waits on the shadow's list instead of
		// asserting at once.
		Jobs.waitFor("the guest login", () -> !Native.logins.isEmpty());
		String openID = CyveRelSDK.getInstance().getOpenID();
		assertEquals(openID, Native.logins.get(0));
		assertEquals(CyveRelSDK.getInstance().getUsername(), get("userinfo?openid=" + openID).getString("username"));
		// IsGuestController answers with the string "1" for a guest session.
		assertEquals("1", LoginSDKHelper.IsGuestController());
		String name = CyveRelSDK.getInstance().getUsername();
		// Checks that the guest password held by the controller is not the MD5 of the first eleven
		// characters of the guest name.
		assertNotEquals(MD5Encrypt.MD5(name.substring(0, 11)), ReflectionHelpers.getField(AuthLogicController.getInstance(), "guestPassword"));
		Jobs.restart();
		CyveRelSDK.getInstance().guestLogin(Jobs.game());
		Jobs.open(CyverelGuestLoginActivity.class);
		// The list was not cleared after the first login, so the second login makes its size two.
		Jobs.waitFor("the guest's next login", () -> Native.logins.size() == 2);
		assertEquals(name, CyveRelSDK.getInstance().getUsername());
	}

	/**
	 * Tries an empty password, a wrong one and the right one on the login screen. The empty case
	 * is refused locally with a toast, so it is checked right away. The wrong password needs the
	 * server's reply, so its toast is awaited, and no openID may reach the native side.
	 */
	@Test
	public void accountLogin() throws Exception {
		AppActivity game = Jobs.game();
		String name = account("secret1");
		Native.logins.clear();
		LoginSDKHelper.loginCyveRelUserCenter();
		CyveRelLoginActivity login = Jobs.open(CyveRelLoginActivity.class);
		EditText password = login.findViewById(R.id.textPassword);
		((EditText) login.findViewById(R.id.textUsername)).setText(name);
		password.setText("");
		login.findViewById(R.id.btnLogin).performClick();
		// The toast is already shown when performClick returns, so no waiting is needed here.
		assertEquals(login.getString(R.string.cyverel_dialog_pleaseInputPwd), ShadowToast.getTextOfLatestToast());
		password.setText("wrong11");
		login.findViewById(R.id.btnLogin).performClick();
		Jobs.waitFor("the password error", () -> login.getString(R.string.cyverel_dialog_passwordError).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Native.logins.isEmpty());
		password.setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		Jobs.waitFor("the login", () -> !Native.logins.isEmpty());
		assertEquals(CyveRelSDK.getInstance().getOpenID(), Native.logins.get(0));
		// After success the account is the last entry in the list stored on the device.
		assertEquals(name, JSONOperate.getInstance().getLastUser(users(game)).getUsername());
	}

	/**
	 * The first half logs in with auto-login checked and keep-password unchecked, then restarts.
	 * The next login call must pass from the login screen to the auto-login screen and succeed
	 * without typing. The second half sends a server-side login request for the same name. After
	 * it, the auto-login must fall back to the login screen with the too-long toast.
	 */
	@Test
	public void autoLoginAndAStaleSession() throws Exception {
		Jobs.game();
		String name = account("secret1");
		LoginSDKHelper.loginCyveRelUserCenter();
		CyveRelLoginActivity login = Jobs.open(CyveRelLoginActivity.class);
		((EditText) login.findViewById(R.id.textUsername)).setText(name);
		((EditText) login.findViewById(R.id.textPassword)).setText("secret1");
		((CheckBox) login.findViewById(R.id.checkKeepPwd)).setChecked(false);
		((CheckBox) login.findViewById(R.id.checkAutoLogin)).setChecked(true);
		Native.logins.clear();
		login.findViewById(R.id.btnLogin).performClick();
		Jobs.waitFor("the login", () -> !Native.logins.isEmpty());
		Jobs.restart();
		AppActivity game = Jobs.game();
		Native.logins.clear();
		CyveRelSDK.getInstance().login(game);
		Jobs.open(CyveRelLoginActivity.class);
		Jobs.open(CyveRelAutoLoginActivity.class);
		Jobs.waitFor("the auto-login", () -> !Native.logins.isEmpty());
		assertEquals(CyveRelSDK.getInstance().getOpenID(), Native.logins.get(0));

		get("requestlogin?platform=ilgp&username=" + RC4_java.encry_RC4(name, "cyverel"));
		CyveRelSDK.getInstance().login(game);
		// The screens are opened in the same order as in the first auto-login.
		Jobs.open(CyveRelLoginActivity.class);
		Jobs.open(CyveRelAutoLoginActivity.class);
		Jobs.waitFor("the login screen again", () -> Jobs.started(CyveRelLoginActivity.class) != null);
		assertEquals(game.getString(R.string.cyverel_dialog_tooLongtoLogin), ShadowToast.getTextOfLatestToast());
		// Still one, because only the earlier auto-login reached the native side after the clear.
		assertEquals(1, Native.logins.size());
	}

	/**
	 * Uses an already-registered name to step through the refusals. Mismatched passwords are
	 * refused locally with a toast at once, while a taken name is refused only after the server
	 * answers. A fresh name then registers and logs in, and the server's userinfo for the new
	 * openID returns that name.
	 */
	@Test
	public void register() throws Exception {
		Jobs.game();
		String taken = account("secret1");
		Native.logins.clear();
		LoginSDKHelper.loginCyveRelUserCenter();
		Jobs.open(CyveRelLoginActivity.class).findViewById(R.id.btnRegister).performClick();
		CyveRelRegisterActivity reg = Jobs.open(CyveRelRegisterActivity.class);
		EditText name = reg.findViewById(R.id.textUsername);
		// Both password fields reuse one layout with the same textPassword ID, so each is looked
		// up inside its own container view.
		EditText password = reg.findViewById(R.id.registerPassword).findViewById(R.id.textPassword);
		EditText again = reg.findViewById(R.id.registerRePassword).findViewById(R.id.textPassword);
		name.setText(taken);
		password.setText("secret1");
		again.setText("secret2");
		reg.findViewById(R.id.Button_OK).performClick();
		assertEquals(reg.getString(R.string.cyverel_different_password), ShadowToast.getTextOfLatestToast());
		again.setText("secret1");
		reg.findViewById(R.id.Button_OK).performClick();
		Jobs.waitFor("the taken name", () -> reg.getString(R.string.cyverel_dialog_username_already_exists).equals(ShadowToast.getTextOfLatestToast()));
		// The name starts with a letter, since validation below shows a leading digit is refused.
		String fresh = "n" + System.nanoTime();
		name.setText(fresh);
		reg.findViewById(R.id.Button_OK).performClick();
		Jobs.waitFor("the login", () -> !Native.logins.isEmpty());
		assertEquals(fresh, CyveRelSDK.getInstance().getUsername());
		assertEquals(fresh, get("userinfo?openid=" + Native.logins.get(0)).getString("username"));
	}

	/**
	 * The only sign that saveUserToServer has finished is a log line under its tag, so the test
	 * waits for that. ObtainUsersList must then clear isFirstOpen and put the name into the stored
	 * list, after which haveUsersList answers true.
	 */
	@Test
	public void installReportAndDeviceAccounts() throws Exception {
		AppActivity game = Jobs.game();
		String name = account("secret1");
		AuthLogicController.getInstance().setUserData(name, "secret1", false, false);
		AuthLogicController.getInstance().saveUserToServer();
		Jobs.waitFor("the saved account", () -> !ShadowLog.getLogsForTag("saveUserToServer").isEmpty());
		AuthLogicController.getInstance().ObtainUsersList(game);
		SharedPreferences prefs = game.getSharedPreferences("user", 0);
		Jobs.waitFor("the report and the list", () -> !prefs.getBoolean("isFirstOpen", true) && users(game).contains(name));
		assertTrue(LoginSDKHelper.haveUsersList());
	}

	/**
	 * Fixed vectors: RC4 gives lowercase hex, a round trip under one key keeps non-ASCII text
	 * intact, and MD5 gives the 32-character lowercase hex digest.
	 */
	@Test
	public void rc4AndMd5() {
		assertEquals("bbf316e8d940af0ad3", RC4_java.encry_RC4("Plaintext", "Key"));
		assertEquals("név,ü", RC4_java.decry_RC4(RC4_java.encry_RC4("név,ü", "cyverel"), "cyverel"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Encrypt.MD5("abc"));
	}

	/**
	 * The cases pin the rules by example. A 6-character username passes where a 5-character one
	 * fails, and a leading digit, a hyphen or 21 characters fail. Registration refuses guest-style
	 * names. Passwords need at least 6 characters, may hold punctuation, and may not hold spaces
	 * or reach 21 characters.
	 */
	@Test
	public void validation() {
		assertTrue(Validation.isGuest("guest1234"));
		assertFalse(Validation.isGuest("player1"));
		assertTrue(Validation.isUsernameValid("a_2345"));
		assertFalse(Validation.isUsernameValid("a2345"));
		assertFalse(Validation.isUsernameValid("1abcdef"));
		assertFalse(Validation.isUsernameValid("abc-def"));
		assertFalse(Validation.isUsernameValid("a23456789012345678901"));
		assertFalse(Validation.isRegUsernameValid("guest1234"));
		assertTrue(Validation.isRegUsernameValid("player1"));
		assertTrue(Validation.isPasswordValid("12345!"));
		assertFalse(Validation.isPasswordValid("12345"));
		assertFalse(Validation.isPasswordValid("123 456"));
		assertFalse(Validation.isPasswordValid("123456789012345678901"));
	}

	/**
	 * Lookups by username ignore case, since "ALICE" finds "Alice". Adding "alice" again replaces
	 * the entry instead of adding one, so the count stays 2, and moves it to the end with its new
	 * auto flag. An empty list gives a User whose name is null, not a null User.
	 */
	@Test
	public void storedUsers() {
		JSONOperate json = JSONOperate.getInstance();
		User alice = new User(), bob = new User(), again = new User();
		alice.setUsername("Alice");
		alice.setPassword("md5");
		bob.setUsername("bob");
		again.setUsername("alice");
		again.setIsAuto(true);
		String users = json.addUser(json.addUser("[]", alice), bob);
		assertEquals("bob", json.getLastUser(users).getUsername());
		assertEquals("md5", json.getUserByUsername(users, "ALICE").getPassword());
		users = json.addUser(users, again);
		assertEquals(2, json.getListFromJson(users).size());
		assertTrue(json.getLastUser(users).getIsAuto());
		users = json.removeUserByUsername(users, "alice");
		assertEquals(1, json.getListFromJson(users).size());
		assertEquals("bob", json.getLastUser(users).getUsername());
		assertNull(json.getLastUser("[]").getUsername());
	}

	/**
	 * SetServiceArea maps each area to a two-letter code. After each restart, the default locale
	 * picks the client language and service area. The locale is reset to US and restarted at the
	 * end so that later tests in the same JVM start from that state.
	 */
	@Test
	public void languageArea() {
		CyveRelSDK sdk = CyveRelSDK.getInstance();
		sdk.SetServiceArea(ServiceArea.ChinaService);
		assertEquals("cn", CyveRelStartServer.getInstance().getLanguageArea());
		sdk.SetServiceArea(ServiceArea.ArabService);
		assertEquals("ar", CyveRelStartServer.getInstance().getLanguageArea());
		sdk.SetServiceArea(ServiceArea.USService);
		assertEquals("us", CyveRelStartServer.getInstance().getLanguageArea());
		Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
		Jobs.restart();
		assertEquals(ClientLanguage.zhCHT_Language, CyveRelSDK.getInstance().getClientLanguage());
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		Jobs.restart();
		assertEquals(ServiceArea.ChinaService, CyveRelSDK.getInstance().getServiceArea());
		Locale.setDefault(Locale.US);
		Jobs.restart();
	}

	/**
	 * Lists two servers, the first on port 1, which the test expects the request to fail against.
	 * Once isFirstOpen is cleared by a successful answer, the controller must have moved on to
	 * port 18080.
	 */
	@Test
	public void requestMovesToTheNextServer() {
		CyveRelStartServer.getInstance().setHost(null);
		AppActivity game = Jobs.game();
		CyveRelStartServer servers = CyveRelStartServer.getInstance();
		servers.setServers(Arrays.asList(new Server("127.0.0.1", 1), new Server("127.0.0.1", 18080)));
		// The index and the current port are set together, since the controller keeps its current
		// port apart from the list.
		servers.setServersIndex(0);
		servers.setPort(1);
		AuthLogicController.getInstance().saveFirstOpenApp(game);
		Jobs.waitFor("the answer", () -> !game.getSharedPreferences("user", 0).getBoolean("isFirstOpen", true));
		assertEquals(18080, servers.getPort());
	}
}

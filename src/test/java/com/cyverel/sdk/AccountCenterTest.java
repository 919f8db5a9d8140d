/*
 * Robolectric tests that walk the account screens end to end through the login helper calls the
 * game's scripts use. A shadow class replaces LoginSDKHelper's three native callbacks, and each
 * records a string in the shared calls list, so the tests can wait on and assert the order of
 * login, logout and bind notifications. Most tests start the game with Jobs.game, open the screen
 * that a helper call or button click starts, fill views and press buttons. They then poll with
 * Jobs.waitFor until the expected call, status, toast or stored data appears. Names built from
 * System.nanoTime keep each registered account new.
 */
package com.cyverel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cyverel.sdk.activity.*;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.tsdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlabex.KingOfDesert.sdk.LoginSDKHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Jobs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountCenterTest.Natives.class)
public class AccountCenterTest {
	/**
	 * The password for every registered account: seven non-space characters, inside the 6-20 range
	 * that Validation.isPasswordValid accepts.
	 */
	static final String PWD = "secret1";
	/**
	 * Cleared before each test; entries are "login <openId>", "logout" or "bind", in call order.
	 */
	static List<String> calls = new ArrayList<>();

	@Implements(LoginSDKHelper.class)
	public static class Natives {
		@Implementation
		protected static boolean nativeLoginSuccess(String openId) {
			// Returns add's result, which is always true for an ArrayList.
			return calls.add("login " + openId);
		}

		@Implementation
		protected static boolean nativeLogoutSuccess() {
			return calls.add("logout");
		}

		@Implementation
		protected static boolean nativeGuestBindSuccess() {
			return calls.add("bind");
		}
	}

	@Before
	public void clear() {
		calls.clear();
	}

	@Test
	public void guestBindsAnAccount() {
		Jobs.game();
		LoginSDKHelper.sdkLogin();
		Jobs.open(CyverelGuestLoginActivity.class);
		// Any recorded call means the guest login has finished.
		Jobs.waitFor("guest login", () -> !calls.isEmpty());
		assertTrue(CyveRelSDK.getInstance().getUsername().startsWith("guest"));
		LoginSDKHelper.sdkUserCenter();
		Activity center = Jobs.open(CyveRelGuestcenterActivity.class);
		center.findViewById(R.id.btnBindAccount).performClick();
		Activity r = Jobs.open(CyveRelRegisterActivity.class);
		// The bind button is expected to open the register screen in guest mode.
		assertEquals("guest", r.getIntent().getStringExtra("model"));
		String name = register(r);
		// calls.get(0) is the guest's "login <openId>" entry, so the expected order is that login,
		// then bind, then a login carrying the same openId.
		assertEquals(Arrays.asList(calls.get(0), "bind", calls.get(0)), calls);
		assertEquals(name, CyveRelSDK.getInstance().getUsername());
		assertEquals("0", LoginSDKHelper.IsGuestController());
		assertTrue(center.isFinishing());
	}

	@Test
	public void userCenterLogsOut() {
		Jobs.game();
		String name = login();
		// After sdkLogout the user center is expected to open; the logout itself is triggered by
		// its button below.
		LoginSDKHelper.sdkLogout();
		Activity u = Jobs.open(CyveRelUsercenterActivity.class);
		assertEquals(name, text(u, R.id.textAccount));
		u.findViewById(R.id.btnLoginOut).performClick();
		// Waits for both the native logout callback and the UNLogin status before the toast is
		// checked.
		Jobs.waitFor("logout", () -> calls.contains("logout") && status() == LoginStatus.UNLogin);
		assertEquals(u.getString(R.string.cyverel_dialog_successToLogout), ShadowToast.getTextOfLatestToast());
		assertTrue(u.isFinishing());
	}

	@Test
	public void changeUsername() {
		Jobs.game();
		String old = login();
		LoginSDKHelper.sdkUserCenter();
		Jobs.open(CyveRelUsercenterActivity.class).findViewById(R.id.userChangeName).performClick();
		Activity c = Jobs.open(CyveRelChangeUsernameActivity.class);
		// A name built from nanoTime with an n prefix differs from the old u-prefixed name.
		String name = "n" + System.nanoTime();
		submit(c, R.id.textUsername, name);
		// The screen must finish and the old name, in quotes, must vanish from the stored users
		// text.
		Jobs.waitFor("rename", () -> c.isFinishing() && !users().contains('"' + old + '"'));
		assertTrue(users().contains('"' + name + '"'));
		// The user center started after the rename must carry the new name as its username extra.
		assertEquals(name, Jobs.started(CyveRelUsercenterActivity.class).getStringExtra("username"));
		// The rename is also confirmed by a log line with the exact text finishChangeUserName
		// followed by the name.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("ileadsdk finishChangeUserName:" + name)));
	}

	@Test
	public void changePassword() {
		Jobs.game();
		String name = login();
		LoginSDKHelper.sdkUserCenter();
		Jobs.open(CyveRelUsercenterActivity.class).findViewById(R.id.userChangePwd).performClick();
		Activity c = Jobs.open(CyveRelChangePwdActivity.class);
		// The new and repeat fields are filled once and kept while the old password is tried
		// twice.
		text(c, R.id.textNewPassword, "newpass1");
		text(c, R.id.textRePassword, "newpass1");
		// A wrong old password comes first and must give the wrong-password toast; then the right
		// one is sent.
		submit(c, R.id.textOldPassword, "wrong12");
		toast(R.string.cyverel_old_pwd_wrong);
		submit(c, R.id.textOldPassword, PWD);
		toast(R.string.cyverel_dialog_successToChangePwd);
		LoginSDKHelper.loginCyveRelUserCenter();
		Activity l = Jobs.open(CyveRelLoginActivity.class);
		text(l, R.id.textUsername, name);
		text(l, R.id.textPassword, "newpass1");
		l.findViewById(R.id.btnLogin).performClick();
		// calls already holds the registration's login, so a size of 2 means the login with
		// newpass1 went through.
		Jobs.waitFor("login with the new password", () -> calls.size() == 2);
	}

	@Test
	public void safetyCenter() {
		Jobs.game();
		login();
		LoginSDKHelper.sdkUserCenter();
		Activity u = Jobs.open(CyveRelUsercenterActivity.class);
		Activity s = safety(u);
		// A new account with no email and no question shows the low safety level.
		assertEquals(s.getString(R.string.cyverel_level_low), text(s, R.id.safeLevelVaule));
		s.findViewById(R.id.safeYetBindEmail).performClick();
		Activity b = Jobs.open(CyveRelBindEmailActivity.class);
		String mail = "m" + System.nanoTime() + "@x.org";
		// A string without an address form must give the illegal-email toast before the real
		// address is submitted.
		submit(b, R.id.textEmail, "nomail");
		toast(R.string.cyverel_email_illegal);
		submit(b, R.id.textEmail, mail);
		Jobs.waitFor("email bound", b::isFinishing);
		// A new safety center is opened from the user center each time, so it shows the current
		// state.
		safety(u).findViewById(R.id.safeSetValQuestion).performClick();
		Activity v = Jobs.open(CyveRelSecurityValActivity.class);
		// With an email bound, the security check asks for that email.
		assertEquals(v.getString(R.string.cyverel_security_email), text(v, R.id.textSecurityLabel));
		submit(v, R.id.textSecurity, "other@x.org");
		toast(R.string.cyverel_check_security_not_match);
		submit(v, R.id.textSecurity, mail);
		// A matching email leads on to the question screen.
		Activity q = Jobs.open(CyveRelSetValQuestionActivity.class);
		text(q, R.id.textQuestion, "Pet?");
		submit(q, R.id.textAnswer, "cat");
		Jobs.waitFor("question set", q::isFinishing);
		// An email plus a question raises the level to high.
		assertEquals(s.getString(R.string.cyverel_level_high), text(safety(u), R.id.safeLevelVaule));
	}

	@Test
	public void resetAccountLogsOut() {
		AppActivity game = Jobs.game();
		CyveRelSDK.getInstance().guestLogin(game);
		Jobs.open(CyverelGuestLoginActivity.class);
		Jobs.waitFor("guest login", () -> !calls.isEmpty());
		assertTrue(GuestInfoManager.getLastIsGuest(game));
		CyveRelSDK.getInstance().resetAccount(game);
		Jobs.waitFor("logout", () -> status() == LoginStatus.UNLogin);
		// Index 0 is the guest's login, so the reset's logout must be the second call.
		assertEquals("logout", calls.get(1));
		// The reset also clears the stored guest flag.
		assertFalse(GuestInfoManager.getLastIsGuest(game));
	}

	@Test
	public void accountInfoIsTheLastLogins() {
		Jobs.game();
		login();
		CyveRelSDK sdk = CyveRelSDK.getInstance();
		// A snapshot of the first account's four values, compared below with the second account's.
		String[] first = { sdk.getOpenID(), sdk.getProof(), sdk.getUUID(), sdk.getUUIDProof() };
		String name = login();
		String[] last = { sdk.getOpenID(), sdk.getProof(), sdk.getUUID(), sdk.getUUIDProof() };
		for (int i = 0; i < 4; i++) {
			// All four must change, so none is carried over from the earlier login.
			assertNotEquals(first[i], last[i]);
		}
		// The second login's native call must carry the new openId.
		assertEquals("login " + last[0], calls.get(1));
		assertEquals(name, sdk.getUsername());
		assertFalse(sdk.getIsGuest());
		// A registered account with no email bound.
		assertEquals(Map.of("isGuest", false, "isBindEmail", false), sdk.getUserInfo());
	}

	@Test
	public void sdkDemoPlaysAndResetsAfterARestart() {
		Jobs.server();
		Jobs.device();
		Jobs.restart();
		Activity demo = Robolectric.buildActivity(CyveRelTestActivity.class).setup().get();
		// On a fresh start, play leads to the login screen, whose register button is then used.
		demo.findViewById(R.id.play).performClick();
		Jobs.open(CyveRelLoginActivity.class).findViewById(R.id.btnRegister).performClick();
		String name = submitRegistration(Jobs.open(CyveRelRegisterActivity.class));
		Jobs.waitFor("login", () -> status() == LoginStatus.Logined);
		// Once logged in, play opens the user center instead.
		demo.findViewById(R.id.play).performClick();
		assertNotNull(Jobs.started(CyveRelUsercenterActivity.class));
		// After a restart the SDK must still report the registered name.
		Jobs.restart();
		demo = Robolectric.buildActivity(CyveRelTestActivity.class).setup().get();
		assertEquals(name, CyveRelSDK.getInstance().getUsername());
		// Logging is switched on so the reset's log line can be checked.
		CyveRelSDK.getInstance().setIsShowLog(true);
		demo.findViewById(R.id.reset).performClick();
		// the demo's finishLogoutProcess
		assertTrue(ShadowLog.getLogsForTag("CyverelSDK").stream().anyMatch(l -> l.msg.equals("登出")));
		Jobs.waitFor("logout", () -> status() == LoginStatus.UNLogin);
		demo.findViewById(R.id.play).performClick();
		// After the reset, play opens the login screen without the isAuto extra.
		assertFalse(Jobs.started(CyveRelLoginActivity.class).hasExtra("isAuto"));
	}

	/** Registers an account through the login screen's register button; returns its name. */
	private static String login() {
		// The login helper opens the login screen; registering from there also logs the new
		// account in.
		LoginSDKHelper.loginCyveRelUserCenter();
		Jobs.open(CyveRelLoginActivity.class).findViewById(R.id.btnRegister).performClick();
		return register(Jobs.open(CyveRelRegisterActivity.class));
	}

	private static String register(Activity r) {
		int n = calls.size();
		String name = submitRegistration(r);
		// Waits until an entry starting with login is appended after the registration.
		Jobs.waitFor("login of " + name, () -> calls.size() > n && calls.get(calls.size() - 1).startsWith("login"));
		return name;
	}

	/** Fills the register screen with a new name and presses OK; returns the name. */
	private static String submitRegistration(Activity r) {
		// The u prefix makes the name start with a letter, as Validation.isUsernameValid requires.
		String name = "u" + System.nanoTime();
		// The username is set directly. The two password views share the id textPassword, so each
		// is reached through its container view.
		text(r, R.id.textUsername, name);
		((TextView) r.findViewById(R.id.registerPassword).findViewById(R.id.textPassword)).setText(PWD);
		((TextView) r.findViewById(R.id.registerRePassword).findViewById(R.id.textPassword)).setText(PWD);
		r.findViewById(R.id.Button_OK).performClick();
		return name;
	}

	private static Activity safety(Activity userCenter) {
		userCenter.findViewById(R.id.userProtected).performClick();
		return Jobs.open(CyveRelSafetyCenterActivity.class);
	}

	private static void toast(int id) {
		String text = RuntimeEnvironment.getApplication().getString(id);
		// Compares only against the latest toast, so earlier toasts do not count.
		Jobs.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void submit(Activity a, int id, String s) {
		text(a, id, s);
		a.findViewById(R.id.Button_OK).performClick();
	}

	private static LoginStatus status() {
		return AuthLogicController.getInstance().getLoginStatus();
	}

	private static String users() {
		// The stored user list sits in the user preferences under "users" plus the language app
		// id; the result is empty when nothing is stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0)
				.getString("users" + CyveRelSDK.getInstance().getLanguageAppID(), "");
	}
}

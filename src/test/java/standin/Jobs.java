package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.platformInterface.CyveRelSDK;

import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the stand-in server, the device, waiting for the code's threads and opening the
 * screens the code started.
 */
public class Jobs {

	public static StandInServer server() {
		return StandInServer.start(18080, "target/standin-res");
	}

	/** A phone with a device id the account SDK may read. */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-" + System.nanoTime());
	}

	/** The account SDK as a new process finds it: only what it stored is left. */
	public static void restart() {
		ReflectionHelpers.setStaticField(AuthLogicController.class, "instance", null);
		ReflectionHelpers.setStaticField(CyveRelSDK.class, "instance", null);
	}

	/** The game started as the launcher leaves it, with the account server list fetched. */
	public static AppActivity game() {
		server();
		device();
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		waitFor("the server list", () -> CyveRelStartServer.getInstance().getHost() != null);
		return game;
	}

	/** Runs the main looper until the condition holds, while the code's threads work. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The intent of the next screen of that class the code started, or null. */
	public static Intent started(Class<? extends Activity> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** Opens the next screen of that class once the code has started it, as the user would see it. */
	public static <T extends Activity> T open(Class<T> cls) {
		Intent[] intent = new Intent[1];
		waitFor(cls.getSimpleName(), () -> (intent[0] = started(cls)) != null);
		return Robolectric.buildActivity(cls, intent[0]).setup().get();
	}
}

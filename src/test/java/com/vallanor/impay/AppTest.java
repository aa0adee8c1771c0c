package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.vallanor.impay.base.Constants;

import gateway.Gateway;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against a fresh gateway stand-in on 127.0.0.1, as the app's gateway setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Gateway gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = new Gateway(new File("stubs/gateway")).start(0);
		Constants.GATEWAY_URL = "http://127.0.0.1:" + gateway.port() + "/unifiedAction.do";
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	/** Saves the settings a login through LoginActivity leaves for the seeded account, with a token the stand-in issued. */
	protected SharedPreferences loggedIn(String phone) {
		JSONObject account = (JSONObject) gateway.table("accounts").get(phone);
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0);
		settings.edit().putString("BINDPHONENUM", phone).putString("token", gateway.issueToken(phone))
				.putString("authFlag", (String) account.get("flag")).putString("realName", (String) account.get("realName"))
				.putBoolean("isLogin", true).commit();
		return settings;
	}

	/** Runs the action, which must end the process with System.exit(0); the exit is stopped for the test. */
	protected static void assertExits(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("the process did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
	}

	/** Runs the main looper, its clock going with real time and faster, until the condition holds, for at most 10 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		boolean held = condition.getAsBoolean();
		for (int i = 0; i < 1000 && !held; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			LockSupport.parkNanos(10000000);
			held = condition.getAsBoolean();
		}
		assertTrue("timed out waiting for " + what, held);
	}

	/** Waits for the activity to start another screen and returns its intent. */
	protected static Intent nextStarted(Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor("a started screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

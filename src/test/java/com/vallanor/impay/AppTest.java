/*
 * Starts a Gateway from the stubs/gateway directory on a free port before each test, points
 * Constants.GATEWAY_URL at it, and stops it afterwards. The helpers act as a user would, through
 * clicks and typed text, and read results back from the SETTINGINFOS preferences, the gateway's
 * accounts table, started intents and the latest dialog or toast. Anything asynchronous is waited
 * on with waitFor, which advances the main looper and real time together until a condition holds.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.kaidianbao.R;

import gateway.Gateway;

import java.io.File;
import java.net.URLDecoder;
import java.security.Permission;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh gateway stand-in on 127.0.0.1, as the app's gateway setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String VERIFIED = "13800000001";
	static final String UNVERIFIED = "13800000002";
	protected Gateway gateway;

	@Before
	public void startGateway() throws Exception {
		// start(0) lets the gateway take any free port, and the URL is built from the port it
		// reports. GATEWAY_URL is static, so every test must set it again.
		gateway = new Gateway(new File("stubs/gateway")).start(0);
		Constants.GATEWAY_URL = "http://127.0.0.1:" + gateway.port() + "/unifiedAction.do";
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	protected static SharedPreferences settings() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0);
	}

	protected JSONObject account(String phone) {
		return (JSONObject) gateway.table("accounts").get(phone);
	}

	/** Decodes the avatar the gateway holds for the account. */
	protected Bitmap storedAvatar(String phone) throws Exception {
		// The stored mugshot is Base64 text in URL-encoded form. It is URL-decoded, then
		// Base64-decoded, then the bytes are decoded as a bitmap.
		byte[] jpeg = Base64.getDecoder().decode(URLDecoder.decode((String) account(phone).get("mugshot"), "UTF-8"));
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** Saves the settings a login through LoginActivity leaves for the seeded account, with a token the stand-in issued. */
	protected SharedPreferences loggedIn(String phone) {
		JSONObject account = account(phone);
		SharedPreferences settings = settings();
		// commit writes synchronously, so a screen started right afterwards reads these values.
		settings.edit().putString("BINDPHONENUM", phone).putString("token", gateway.issueToken(phone))
				.putString("authFlag", (String) account.get("flag")).putString("realName", (String) account.get("realName"))
				.putBoolean("isLogin", true).commit();
		return settings;
	}

	/** Runs the action, which must end the process with System.exit(0); the exit is stopped for the test. */
	protected static void assertExits(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		// Allows every permission check, so the test otherwise runs normally, and turns only
		// checkExit into an exception carrying the exit status.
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
			// Reached only if the action returned without calling System.exit. fail throws an
			// AssertionError, which the catch below does not take.
			fail("the process did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restoring the previous manager in finally keeps later tests from having their exits
			// blocked.
			System.setSecurityManager(previous);
		}
	}

	/** Runs the main looper, its clock going with real time and faster, until the condition holds, for at most 10 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		boolean held = condition.getAsBoolean();
		// Checks the condition once before the loop, so one that already holds costs nothing. Each
		// of up to 1000 rounds advances the looper clock 50 ms and parks 10 ms of real time, so
		// about 10 s of real waiting and 50 s of looper time at most.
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
		// The lambda keeps what it polled in a one-element array, because getNextStartedActivity
		// removes the intent it returns and a second call would miss it.
		waitFor("a started screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the login screen with the phone and password typed in. */
	protected static LoginActivity typeIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_phonenum)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		return login;
	}

	/** Logs the account in through the login screen, waits for the settings its replies leave; returns the front page's intent. */
	protected static Intent logIn(String phone, String password) {
		LoginActivity login = typeIn(phone, password);
		login.findViewById(R.id.btn_login).performClick();
		Intent front = opened(login, FrontPageActivity.class);
		// Waiting for wx_user_code as well as the started screen means later reads of the settings
		// see what the login replies stored.
		waitFor("the WeChat state", () -> settings().contains("wx_user_code"));
		return front;
	}

	/** Waits for the activity to start the screen and returns its intent. */
	protected static Intent opened(Activity activity, Class<?> screen) {
		Intent next = nextStarted(activity);
		assertEquals(screen.getName(), target(next));
		return next;
	}

	/** Clicks the view and returns the screen it starts. */
	protected static Intent open(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The resource entry name puts the view that started nothing into the failure message.
		assertNotNull("nothing started by " + activity.getResources().getResourceEntryName(id), next);
		return next;
	}

	/** The screen the activity started for a result (taken off both of Robolectric's lists). */
	protected static ShadowActivity.IntentForResult startedForResult(Activity activity) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", started);
		// Without this, the next open or nextStarted would return this same intent again.
		shadowOf(activity).getNextStartedActivity();
		return started;
	}

	protected static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for an alert dialog on show with the message and returns it. */
	protected static AlertDialog alert(String message) {
		// All three checks are needed: no dialog yet, a dismissed dialog, or a dialog with another
		// message all keep the wait going.
		waitFor("a dialog saying " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The latest alert dialog's message. */
	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks the latest alert dialog's button; its listener runs from the main looper. */
	protected static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling here lets callers assert on the listener's effects right after the click.
		idle();
	}

	protected static void waitForToast(String text) {
		waitFor("a toast saying " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses the back key on the screen; returns whether the screen took it. */
	protected static boolean back(Activity activity) {
		// Calls onKeyDown directly with a key-down event and sends no key-up, so handling that
		// waits for key-up is not exercised.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

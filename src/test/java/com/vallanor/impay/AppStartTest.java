/*
 * Queries the package manager for this app's launcher activities, expects exactly two, and starts
 * each one to print its visible text and check two of its views. It then logs a seeded account in,
 * checks the settings the replies stored, and waits for the balance before printing the front
 * page. The printing walks the view tree depth-first.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.ui.kaidianbao.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the manifest's launcher screens and prints what each shows, then logs the seeded
 * account in through the gateway stand-in and prints the front page it reaches.
 */
public class AppStartTest extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherScreensStartAndShowTheirViews() throws Exception {
		// setPackage limits the query to the app's own launcher activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> names = new ArrayList<>();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			names.add(info.activityInfo.name);
		}
		assertEquals(2, names.size());
		for (String name : names) {
			Activity activity = start((Class<? extends Activity>) Class.forName(name), new Intent());
			System.out.println("== " + name + " shows:");
			print(activity.getWindow().getDecorView(), "  ");
			// The login screen is recognised by its class name suffix; the other launcher screen
			// is checked for the front page's tab views.
			if (name.endsWith("LoginActivity")) {
				assertNotNull(activity.findViewById(R.id.et_phonenum));
				assertNotNull(activity.findViewById(R.id.btn_login));
			} else {
				assertNotNull(activity.findViewById(R.id.tabcontent));
				assertNotNull(activity.findViewById(R.id.ll_home));
			}
		}
	}

	@Test
	public void seededAccountLogsInToTheFrontPage() {
		Intent next = logIn("13800000001", "123456");
		SharedPreferences settings = settings();
		assertEquals("张三", settings.getString("realName", ""));
		assertEquals("3", settings.getString("authFlag", ""));
		assertEquals("0", settings.getString("wx_agents_code", ""));
		// The token is checked only by its length of 32 characters, since its value differs on
		// every run.
		assertEquals(32, settings.getString("token", "").length());
		assertEquals("2", settings.getString("notice_code13800000001", ""));
		FrontPageActivity front = start(FrontPageActivity.class, next);
		// The balance is filled in after a reply, so the test waits for it instead of reading it
		// right away.
		waitFor("the balance", () -> "12345.67".equals(text(front, R.id.accountOutSumText)));
		System.out.println("== 13800000001 logged in; FrontPageActivity shows:");
		print(front.getWindow().getDecorView(), "  ");
	}

	private void print(View view, String indent) {
		// An invisible or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prints the text if there is any, else the hint in brackets, else nothing. A view
			// with neither prints no line.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
			if (shown.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}

package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.ui.kaidianbao.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher screens and prints what each shows; the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherScreensStartAndShowTheirViews() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> names = new ArrayList<>();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			names.add(info.activityInfo.name);
		}
		assertEquals(2, names.size());
		for (String name : names) {
			Activity activity = start(name);
			System.out.println("== " + name + " shows:");
			print(activity.getWindow().getDecorView(), "  ");
			if (name.endsWith("LoginActivity")) {
				assertNotNull(activity.findViewById(R.id.et_phonenum));
				assertNotNull(activity.findViewById(R.id.btn_login));
			} else {
				assertNotNull(activity.findViewById(R.id.tabcontent));
				assertNotNull(activity.findViewById(R.id.ll_home));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Activity start(String name) throws ClassNotFoundException {
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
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

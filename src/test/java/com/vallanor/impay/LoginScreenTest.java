/*
 * Covers what the login screen does besides the login request itself. That is: the remembered
 * accounts kept as member1 to member5 in settings, saved avatar files listed through ToolsUtil,
 * the avatar gallery, the agreement toggle, the register and protocol links, and the double-back
 * exit. It also covers MainMenuActivity's network check and the login dialog that JFRequest raises
 * for a stale token. Each test starts its screens fresh and reads the outcome from settings,
 * avatar files, toasts, dialogs and the next started intent.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;

import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.activity.RegisterMainActivity;
import com.vallanor.impay.activity.RegisterProtocolActivity;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs besides logging in and finding the password (LoginTest). */
public class LoginScreenTest extends AppTest {

	@Test
	public void loginRemembersTheAccountInTheHistoryListAndTheGallery() {
		// typeIn opens the login screen with both fields filled. With no saved avatar, the
		// placeholder shows and the gallery is hidden.
		LoginActivity first = typeIn("13800000002", "654321");
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_sd_no_pic).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.gallery_head).getVisibility());
		first.findViewById(R.id.btn_login).performClick();
		opened(first, FrontPageActivity.class);
		// A successful login stores the number as member1 and saves an avatar file under that
		// number.
		assertEquals("13800000002", settings().getString("member1", ""));
		assertArrayEquals(new String[] { "13800000002" }, ToolsUtil.getFileNumByPath());

		// Older accounts in member2..member5 (blanks skipped) follow member1 in the history list.
		settings().edit().putString("member2", "13800000001").putString("member4", "13900000004").commit();
		LoginActivity again = start(LoginActivity.class, new Intent());
		// The gallery counts avatar files, not history entries, so it holds only 1 item.
		assertEquals(1, ((Gallery) again.findViewById(R.id.gallery_head)).getCount());
		assertEquals("13800000002", text(again, R.id.et_phonenum));
		again.findViewById(R.id.btn_history_account).performClick();
		ShadowAlertDialog history = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// member1 comes first, then member2 to member5 in order; the blank member3 and member5 are
		// skipped.
		assertArrayEquals(new CharSequence[] { "13800000002", "13800000001", "13900000004" }, history.getItems());
		((EditText) again.findViewById(R.id.et_pwd)).setText("654321");
		// Picking another account fills its number and clears the typed password, so it is never
		// sent with a different number.
		history.clickOnItem(1);
		assertEquals("13800000001", text(again, R.id.et_phonenum));
		assertEquals("", text(again, R.id.et_pwd));
	}

	@Test
	public void galleryShowsTheSavedAvatarsAndALongPressDeletesOne() {
		// Two avatar files and member1 set: member1 decides which gallery item is selected at
		// start.
		ToolsUtil.saveImg("13800000001", " ", false);
		ToolsUtil.saveImg("13800000002", " ", false);
		settings().edit().putString("member1", "13800000001").commit();
		LoginActivity login = start(LoginActivity.class, new Intent());
		Gallery gallery = (Gallery) login.findViewById(R.id.gallery_head);
		assertEquals(2, gallery.getCount());
		waitFor("member1 selected", () -> gallery.getSelectedItemPosition() == 0
				&& "13800000001".equals(text(login, R.id.et_phonenum)));

		// Selecting an item writes that avatar's number into the phone field.
		gallery.setSelection(1);
		waitFor("the second avatar's number", () -> "13800000002".equals(text(login, R.id.et_phonenum)));

		// The long-click listener is called directly. Confirming deletes the file, and the gallery
		// shrinks to 1.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getSelectedView(), 1, 1);
		assertEquals("确认删除该头像", dialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { "13800000001" }, ToolsUtil.getFileNumByPath());
		assertEquals(1, gallery.getCount());
	}

	@Test
	public void loginIsDisabledWhileTheAgreementIsNotAccepted() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		Button loginButton = (Button) login.findViewById(R.id.btn_login);
		// The agreement starts accepted, so this first click withdraws it. The disabled button
		// then ignores clicks, and no toast appears.
		login.findViewById(R.id.btn_agree).performClick();
		assertFalse(loginButton.isEnabled());
		loginButton.performClick();
		assertNull(ShadowToast.getLatestToast());

		login.findViewById(R.id.btn_agree).performClick();
		assertTrue(loginButton.isEnabled());
		loginButton.performClick();
		// Once enabled, an empty phone field fails validation before any request is sent.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerAndProtocolLinksOpenTheirScreens() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_register).performClick();
		Intent register = opened(login, RegisterMainActivity.class);
		// Each captured intent is started, so the check reaches the screen the link really opens.
		assertEquals("注册", start(RegisterMainActivity.class, register).getTitle().toString());

		login.findViewById(R.id.tv_protocol).performClick();
		Intent protocol = opened(login, RegisterProtocolActivity.class);
		assertEquals("用户协议", start(RegisterProtocolActivity.class, protocol).getTitle().toString());
	}

	@Test
	public void backTwiceInARowExits() {
		// With a bound number set, exiting sets needFlush and that number's USERMUGSHOT flag.
		settings().edit().putString("BINDPHONENUM", "13800000001").commit();
		LoginActivity login = start(LoginActivity.class, new Intent());
		back(login);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertExits(() -> back(login));
		assertTrue(login.isFinishing());
		assertTrue(settings().getBoolean("needFlush", false));
		assertTrue(settings().getBoolean("USERMUGSHOT13800000001", false));
	}

	@Test
	public void networkCheckAsksForSettingsWithoutNetworkAndWarnsOnWap() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// No active network: the menu asks for settings, and its positive button opens the
		// wireless settings.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainMenuActivity offline = start(MainMenuActivity.class, new Intent());
		assertEquals("没有可用的网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent wireless = shadowOf(offline).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, wireless.getAction());

		// A connected mobile network whose extra info is "ctwap" brings the WAP warning instead.
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wap).setExtraInfo("ctwap");
		shadowOf(connectivity).setActiveNetworkInfo(wap);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, wap);
		start(MainMenuActivity.class, new Intent());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_error_wap_used), dialogMessage());
	}

	@Test
	public void staleTokenBringsTheLoginDialog() {
		// A session whose token the gateway no longer knows.
		loggedIn("13800000001").edit().putString("token", "0123456789abcdef0123456789abcdef").commit();
		LoginActivity screen = start(LoginActivity.class, new Intent());
		// Starts as nulls. The expected pair of empty strings shows that onError was called, with
		// an empty code and message, and that onSucceed never ran.
		final String[] error = new String[2];
		JMap j = new JMap();
		j.putValues("application", "WXBundStatus");
		j.putValues("mobileNo", "13800000001");
		j.putValues("cId", "00");
		JFRequest.post(screen, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData data) {
				fail("a stale token was accepted");
			}

			@Override
			public void onError(String code, String message) {
				error[0] = code;
				error[1] = message;
			}
		});
		// The dialog is raised by the request path itself. Its positive button opens the login
		// screen and finishes the calling screen.
		waitFor("the login dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
		assertArrayEquals(new String[] { "", "" }, error);
		assertEquals("登录已失效，请重新登录", dialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}

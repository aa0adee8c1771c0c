/*
 * Tests MainMenuActivity's four tabs and the account tab (tab 3). tab clicks a tab button and
 * idles so the fragment change is applied; shown then finds the single visible fragment.
 * Logged-out visits to tabs 1 to 3 go through a login for result, and only RESULT_OK switches the
 * tab. moreTab logs in, opens tab 3 and waits for the avatar download; the later tests then drive
 * the avatar upload, the account entries and the chat icon from there.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.vallanor.impay.activity.AccountManageActivity;
import com.vallanor.impay.activity.AccountManageMoreActivity2;
import com.vallanor.impay.activity.BundWxActivity;
import com.vallanor.impay.activity.FillUserInfoActivity;
import com.vallanor.impay.activity.HomeActivity;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.activity.MoreActivity;
import com.vallanor.impay.activity.MyTinyShopActivity;
import com.vallanor.impay.activity.PassWordManagerActivity;
import com.vallanor.impay.activity.RealNameAuthStatusActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.activity.SwiperSettingActivity;
import com.vallanor.impay.activity.VIPCardActivity;
import com.vallanor.impay.activity.WXLicaiActivity;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ToolsUtil;

import org.json.simple.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import x.com.easemob.helpdeskdemo.DemoHXSDKHelper;

/** MainMenuActivity, the launcher with four tabs, and its tab 3, AccountManageMoreActivity2. */
public class MainMenuTest extends AppTest {

	static void tab(MainMenuActivity menu, int id) {
		// Idling lets the fragment transaction commit, so shown sees the new tab.
		menu.findViewById(id).performClick();
		idle();
	}

	/** The one tab fragment on show. */
	static Class<?> shown(MainMenuActivity menu) {
		// Fails if two fragments are visible at once, and returns null when none is.
		Class<?> shown = null;
		for (Fragment fragment : menu.fragments) {
			if (fragment.isVisible()) {
				assertEquals("two tabs shown", null, shown);
				shown = fragment.getClass();
			}
		}
		return shown;
	}

	@Test
	public void loggedInPersonSwitchesTheFourTabs() {
		logIn(VERIFIED, "123456");
		MainMenuActivity menu = start(MainMenuActivity.class, new Intent());
		// The greeting uses the number's last four digits (13800000001 gives "0001") and the count
		// of new messages.
		assertEquals("欢迎回来，尾号0001的用户，您有2条新消息", text(menu, R.id.tv_info));
		assertEquals(View.GONE, menu.findViewById(R.id.ibt_scan).getVisibility());
		// The portrait query's GetUserMugshot is answered on its thread.
		waitFor("the portrait reply", () -> menu.mEXMLData != null && !menu.isRunning);
		assertEquals("GetUserMugshot.Rsp", menu.mEXMLData.getApplication());
		assertTrue(menu.mEXMLData.getJSONData().contains("iVBORw0KGgo"));
		assertEquals(HomeActivity.class, shown(menu));
		tab(menu, R.id.ll_account);
		assertEquals(AccountManageActivity.class, shown(menu));
		tab(menu, R.id.ll_licai);
		assertEquals(WXLicaiActivity.class, shown(menu));
		// A verified person reaches the licai tab with no certification alert.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		tab(menu, R.id.ll_more);
		assertEquals(AccountManageMoreActivity2.class, shown(menu));
		assertEquals("张三", text(menu, R.id.acc_myname));
		assertEquals(VERIFIED, text(menu, R.id.acc_myphone));
		assertEquals("认证通过", text(menu, R.id.acc_certification_state));
		tab(menu, R.id.ll_home);
		assertEquals(HomeActivity.class, shown(menu));
	}

	@Test
	public void loggedOutPersonLogsInBeforeTabs1To3() {
		MainMenuActivity menu = start(MainMenuActivity.class, new Intent());
		ShadowActivity.IntentForResult login = null;
		// Each of tabs 1 to 3 starts login for result with request code 0 and leaves home showing.
		for (int id : new int[] { R.id.ll_account, R.id.ll_licai, R.id.ll_more }) {
			tab(menu, id);
			login = startedForResult(menu);
			assertEquals(LoginActivity.class.getName(), target(login.intent));
			assertEquals(0, login.requestCode);
			assertEquals(HomeActivity.class, shown(menu));
		}
		// Back from the login screen without logging in: home stays.
		shadowOf(menu).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(HomeActivity.class, shown(menu));

		tab(menu, R.id.ll_more);
		login = startedForResult(menu);
		logIn(VERIFIED, "123456");
		// After a real login, RESULT_OK switches to the tab last asked for, tab 3, and refreshes
		// the greeting.
		shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(AccountManageMoreActivity2.class, shown(menu));
		assertEquals("欢迎回来，尾号0001的用户，您有2条新消息", text(menu, R.id.tv_info));
	}

	@Test
	public void licaiTabAsksAnUnverifiedPersonForRealName() {
		logIn(UNVERIFIED, "654321");
		MainMenuActivity menu = start(MainMenuActivity.class, new Intent());
		tab(menu, R.id.ll_licai);
		assertEquals(menu.getString(R.string.text_fill_user_info_first2), dialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent fill = shadowOf(menu).getNextStartedActivity();
		assertEquals(FillUserInfoActivity.class.getName(), target(fill));
		// readOnlyFlag defaults to true in the read, so false proves the extra was set to an
		// editable form.
		assertFalse(fill.getBooleanExtra("readOnlyFlag", true));

		tab(menu, R.id.ll_licai);
		// Declining the certification alert leaves home showing.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		idle();
		assertEquals(HomeActivity.class, shown(menu));
	}

	@Test
	public void doubleBackClosesTheAppsScreens() {
		MainMenuActivity menu = start(MainMenuActivity.class, new Intent());
		// Started as a second screen, so the test can check that the double back finishes it too.
		LoginActivity login = start(LoginActivity.class, new Intent());
		assertTrue(back(menu));
		assertEquals(menu.getString(R.string.text_confirm_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		assertExits(() -> back(menu));
		assertTrue(menu.isFinishing());
		assertTrue(login.isFinishing());
	}

	/** A logged-in person's menu on tab 3, its avatar downloaded. */
	MainMenuActivity moreTab() {
		logIn(VERIFIED, "123456");
		MainMenuActivity menu = start(MainMenuActivity.class, new Intent());
		tab(menu, R.id.ll_more);
		// Later checks compare against this local copy, so the download must have finished first.
		waitFor("the downloaded avatar", () -> ToolsUtil.getBitmapByPath(VERIFIED) != null);
		return menu;
	}

	@Test
	public void moreTabUploadsACameraShot() throws Exception {
		MainMenuActivity menu = moreTab();
		menu.findViewById(R.id.acc_my_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = startedForResult(menu);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// An 80 × 60 bitmap returned as the "data" extra, as a camera thumbnail would be.
		Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		waitForToast(menu.getString(R.string.text_portrait_upload_success));
		// The camera's thumbnail goes up as it is: the gateway and the local copy hold it.
		assertEquals(60, storedAvatar(VERIFIED).getHeight());
		assertEquals(80, ToolsUtil.getBitmapByPath(VERIFIED).getWidth());
		// After a successful upload, the account's USERMUGSHOT flag is stored as false.
		assertFalse(menu.mSettings.getBoolean("USERMUGSHOT" + VERIFIED, true));
	}

	@Test
	@Config(shadows = AccountTest.UnreadablePictures.class)
	public void moreTabUploadsNoShotOrPictureItCannotRead() throws Exception {
		MainMenuActivity menu = moreTab();
		// A result intent without a "data" extra gives the camera-failure toast.
		AccountTest.pickAvatar(menu, 0, Activity.RESULT_OK, new Intent());
		assertEquals("拍照失败，请重拍!", ShadowToast.getTextOfLatestToast());
		// The album app's provider answers no cursor for the picture, which cannot be read either.
		AccountTest.pickAvatar(menu, 1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/picked/8")));
		assertEquals("图片加载失败，请重新选择!", ShadowToast.getTextOfLatestToast());
		// The flag still reads false after both failures.
		assertFalse(menu.mSettings.getBoolean("USERMUGSHOT" + VERIFIED, true));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void moreTabOpensEachAccountScreenAndLogsOut() {
		// The person has not bound a WeChat account yet; the agent offers WeChat.
		((JSONObject) account(VERIFIED).get("wechat")).put("userCode", "0001");
		MainMenuActivity menu = moreTab();
		assertEquals("未绑定", text(menu, R.id.acc_wxband_tv));
		menu.findViewById(R.id.acc_wxband_lay).performClick();
		ShadowActivity.IntentForResult wx = startedForResult(menu);
		assertEquals(BundWxActivity.class.getName(), target(wx.intent));
		assertEquals("1", wx.intent.getStringExtra("bundFlag"));
		// A support-library fragment's startActivityForResult puts the fragment's index in the
		// upper 16 bits of the request code, so only the lower 16 bits hold the code, 1.
		assertEquals(1, wx.requestCode & 0xffff);
		// Pairs each entry's view id with the screen it must open; open clicks it and returns the
		// next started intent.
		Object[][] entries = { { R.id.acc_vip_lay, VIPCardActivity.class }, { R.id.acc_set_swiper, SwiperSettingActivity.class },
				{ R.id.acc_password_manage_lay, PassWordManagerActivity.class }, { R.id.acc_more_lay, MoreActivity.class },
				{ R.id.acc_store_manage, MyTinyShopActivity.class }, { R.id.acc_certification_lay, RealNameAuthStatusActivity.class } };
		for (Object[] entry : entries) {
			Intent next = open(menu, (Integer) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), target(next));
		}
		menu.findViewById(R.id.acc_extract_account_lay).performClick();
		Intent banks = opened(menu, RecvBankListActivity.class);
		assertTrue(banks.getStringExtra("bankInfo").contains("6222020200112233"));

		menu.findViewById(R.id.acc_contact_lay).performClick();
		// The contact dialog's positive button places the call directly with ACTION_CALL, not
		// ACTION_DIAL.
		assertEquals("官方网站：www.service-portal.example\n客服电话：4000000000", dialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// Confirming safe exit opens the login screen, finishes the menu and sets the account's
		// USERMUGSHOT flag to true.
		menu.findViewById(R.id.acc_btn_safe_exit).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), target(shadowOf(menu).getNextStartedActivity()));
		assertTrue(menu.isFinishing());
		assertTrue(menu.mSettings.getBoolean("USERMUGSHOT" + VERIFIED, false));
	}

	@Test
	public void customerServiceMessageMarksTheChatIcon() {
		MainMenuActivity menu = moreTab();
		View im = menu.findViewById(R.id.acc_im);
		// The account's chat login comes from the gateway when the tab opens; then the icon shows.
		waitFor("the chat icon", () -> im.getVisibility() == View.VISIBLE);
		// The chat username is stored per phone, under "hxim_username" plus the number.
		assertEquals("kf_13800000001", menu.mSettings.getString("hxim_username" + VERIFIED, ""));
		assertEquals(R.drawable.account_im_icon, shadowOf(im.getBackground()).getCreatedFromResId());
		// A new customer-service message switches the icon to its dotted background once the main
		// looper idles. Clicking the icon then shows the connected toast.
		DemoHXSDKHelper.onNewMessage(new EMMessage());
		idle();
		assertEquals(R.drawable.account_im_icon_dot, shadowOf(im.getBackground()).getCreatedFromResId());
		im.performClick();
		idle();
		assertEquals(menu.getString(R.string.text_im_connected), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives the account screen through the AppTest harness, with the gateway on loopback. A verified
 * and an unverified seeded account each check their certification and WeChat state, and every
 * row's click is checked for the screen it starts. The avatar is followed through download, album
 * pick, scaling, upload and a second download. Safe exit is followed back through the front page.
 * Album picks are faked by giving Robolectric's content resolver a cursor and decoding hints for
 * one content URI, and a shadow of MediaStore.Images.Media makes that decoding fail for the
 * unreadable-pick test.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.activity.BundWxActivity;
import com.vallanor.impay.activity.FillUserInfoActivity;
import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.activity.MerchantQualifiedActivity;
import com.vallanor.impay.activity.MoreActivity;
import com.vallanor.impay.activity.MyMoreActivity;
import com.vallanor.impay.activity.MyTinyShopActivity;
import com.vallanor.impay.activity.PassWordManagerActivity;
import com.vallanor.impay.activity.RealNameAuthStatusActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.activity.SwiperSettingActivity;
import com.vallanor.impay.activity.TransactionRecordActivity;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ToolsUtil;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** MyMoreActivity, the account screen the front page's more button opens. */
public class AccountTest extends AppTest {

	@Test
	public void verifiedAccountSeesItsStateAndOpensEachScreen() {
		logIn(VERIFIED, "123456");
		MyMoreActivity more = start(MyMoreActivity.class, new Intent());
		assertEquals("张三", text(more, R.id.acc_myname));
		assertEquals(VERIFIED, text(more, R.id.acc_myphone));
		TextView state = (TextView) more.findViewById(R.id.acc_certification_state);
		assertEquals("认证通过", state.getText().toString());
		// Color.rgb gives an opaque colour, so the text colour must match with full alpha as well.
		assertEquals(Color.rgb(69, 196, 150), state.getCurrentTextColor());
		assertEquals("已绑定", text(more, R.id.acc_wxband_tv));

		more.findViewById(R.id.acc_wxband_lay).performClick();
		// The WeChat binding screen is started for a result with request code 1 and bundFlag "0".
		// startedForResult also clears the plain started list, so each open below sees only its
		// own click.
		ShadowActivity.IntentForResult wx = startedForResult(more);
		assertEquals(BundWxActivity.class.getName(), target(wx.intent));
		assertEquals("0", wx.intent.getStringExtra("bundFlag"));
		assertEquals(1, wx.requestCode);
		assertEquals(RealNameAuthStatusActivity.class.getName(), target(open(more, R.id.acc_certification_lay)));
		assertEquals(MyTinyShopActivity.class.getName(), target(open(more, R.id.acc_store_manage)));
		assertEquals(TransactionRecordActivity.class.getName(), target(open(more, R.id.acc_records_lay)));
		assertEquals(PassWordManagerActivity.class.getName(), target(open(more, R.id.acc_password_manage_lay)));
		assertEquals(MoreActivity.class.getName(), target(open(more, R.id.acc_more_lay)));
		assertEquals(SwiperSettingActivity.class.getName(), target(open(more, R.id.acc_set_swiper)));
		assertEquals(MerchantQualifiedActivity.class.getName(), target(open(more, R.id.acc_merchant_qualified_lay)));
		// The withdrawal account: the gateway's card list, on the bank-list screen.
		more.findViewById(R.id.acc_extract_account_lay).performClick();
		// opened waits rather than reading at once, because this screen starts only after a reply.
		// The card number must appear inside the bankInfo extra.
		Intent banks = opened(more, RecvBankListActivity.class);
		assertTrue(banks.getStringExtra("bankInfo").contains("6222020200112233"));
		// The tutorial row starts an ACTION_VIEW intent for a fixed web page rather than one of
		// the app's screens.
		Intent tutorial = open(more, R.id.acc_tutorial_lay);
		assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
		assertEquals("http://www.payapp.example/kdb/ic/jc/index.html", tutorial.getDataString());
		more.findViewById(R.id.btn_back).performClick();
		assertTrue(more.isFinishing());
	}

	static Bitmap head(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.acc_my_head)).getDrawable()).getBitmap();
	}

	/** The album's answer: a picture under a content URI, which Robolectric's MediaStore decodes at the given size. */
	static Uri albumPicture(Activity activity, int width, int height) {
		// The URI and the file path the cursor reports are fixed. Any column name maps to index 0,
		// and getString always returns the same path.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The hint makes a decode of this URI produce a bitmap of the given width and height, so
		// scaling can be checked without a real image file.
		ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return 0;
			}

			public String getString(int column) {
				return "/sdcard/DCIM/picked.jpg";
			}

			public void close() {
			}
		});
		return uri;
	}

	@Test
	public void avatarIsDownloadedChangedFromTheAlbumAndDownloadedAgain() throws Exception {
		logIn(VERIFIED, "123456");
		SharedPreferences settings = settings();
		MyMoreActivity more = start(MyMoreActivity.class, new Intent());
		// No local copy: GetUserMugshot brings the gateway's 1x1 picture, which is saved and shown round.
		waitFor("the downloaded avatar", () -> ToolsUtil.getBitmapByPath(VERIFIED) != null);
		// The default here is true, so reading false shows that false was actually stored after
		// the download.
		assertFalse(settings.getBoolean("USERMUGSHOT" + VERIFIED, true));
		assertEquals(1, head(more).getWidth());

		Uri picture = albumPicture(more, 400, 200);
		more.findViewById(R.id.acc_my_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = startedForResult(more);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		waitForToast(more.getString(R.string.text_portrait_upload_success));
		// Scaled to 100 px wide, uploaded, kept locally and by the gateway.
		assertEquals(100, head(more).getWidth());
		// The 400x200 pick scaled to 100 px wide keeps its 2:1 ratio and is 50 px high, which the
		// gateway's stored copy confirms.
		assertEquals(50, storedAvatar(VERIFIED).getHeight());
		assertEquals(100, ToolsUtil.getBitmapByPath(VERIFIED).getWidth());
		assertFalse(settings.getBoolean("USERMUGSHOT" + VERIFIED, true));

		// The login screen deletes the local copy; the next login's account screen downloads the new picture.
		start(LoginActivity.class, new Intent()).deleteHeadPortraits(VERIFIED);
		// deleteHeadPortraits is called on a freshly started login screen only to remove the local
		// file. The logIn that follows therefore starts with no local copy.
		logIn(VERIFIED, "123456");
		MyMoreActivity again = start(MyMoreActivity.class, new Intent());
		waitFor("the downloaded avatar", () -> ToolsUtil.getBitmapByPath(VERIFIED) != null);
		// The shown width is 50 px, not the 1 px of the first download, so the picture fetched
		// again is the uploaded one.
		assertEquals(50, head(again).getWidth());
	}

	/** The platform's picture loading, failing as for an album entry it cannot read. */
	@Implements(MediaStore.Images.Media.class)
	public static class UnreadablePictures {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws FileNotFoundException {
			throw new FileNotFoundException(uri.toString());
		}
	}

	/** Taps the avatar, picks the dialog's item (0 camera, 1 album) and hands back the picker's answer. */
	static void pickAvatar(Activity screen, int item, int resultCode, Intent result) {
		screen.findViewById(R.id.acc_my_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// receiveResult hands the answer to the screen together with the very intent the screen
		// started.
		shadowOf(screen).receiveResult(startedForResult(screen).intent, resultCode, result);
	}

	@Test
	@Config(shadows = UnreadablePictures.class)
	public void avatarIsNotUploadedFromAnUnreadableOrCancelledPick() throws Exception {
		logIn(VERIFIED, "123456");
		MyMoreActivity more = start(MyMoreActivity.class, new Intent());
		waitFor("the downloaded avatar", () -> ToolsUtil.getBitmapByPath(VERIFIED) != null);
		pickAvatar(more, 1, Activity.RESULT_OK, new Intent().setData(albumPicture(more, 400, 200)));
		// An unreadable pick ends in a load-failure toast instead of an upload.
		assertEquals("图片加载失败，请重新选择!", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		pickAvatar(more, 1, Activity.RESULT_CANCELED, new Intent());
		// A cancelled pick shows no toast at all, so the count stays where it was.
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The flag is still false, as it was after the download.
		assertFalse(settings().getBoolean("USERMUGSHOT" + VERIFIED, true));
	}

	@Test
	public void unverifiedAccountIsSentToCertification() {
		logIn(UNVERIFIED, "654321");
		MyMoreActivity more = start(MyMoreActivity.class, new Intent());
		TextView state = (TextView) more.findViewById(R.id.acc_certification_state);
		assertEquals("请完成实名认证", state.getText().toString());
		assertEquals(Color.rgb(245, 92, 36), state.getCurrentTextColor());
		assertEquals("未绑定", text(more, R.id.acc_wxband_tv));
		// The agent has no WeChat service (its code is not WO37).
		more.findViewById(R.id.acc_wxband_lay).performClick();
		assertEquals("暂未开通微信号！", ShadowToast.getTextOfLatestToast());
		// The toast takes the place of navigation: no screen is started.
		assertNull(shadowOf(more).getNextStartedActivity());
		assertEquals(FillUserInfoActivity.class.getName(), target(open(more, R.id.acc_certification_lay)));
		// Merchant qualification, store and withdrawal account ask for the real-name authentication first.
		int[] guarded = { R.id.acc_merchant_qualified_lay, R.id.acc_store_manage, R.id.acc_extract_account_lay };
		// Each guarded row first shows a dialog, and its positive button starts
		// FillUserInfoActivity. getNextStartedActivity consumes that intent, so the next round
		// sees only its own.
		for (int id : guarded) {
			more.findViewById(id).performClick();
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals(FillUserInfoActivity.class.getName(), target(shadowOf(more).getNextStartedActivity()));
		}
		// Only the message of the last of the three dialogs is checked.
		assertEquals(more.getString(R.string.msg_error_fill_userinfo_and_auth_first), dialogMessage());
	}

	@Test
	public void safeExitGoesToTheFrontPageWhichOpensTheLogin() {
		logIn(VERIFIED, "123456");
		SharedPreferences settings = settings();
		MyMoreActivity more = start(MyMoreActivity.class, new Intent());
		more.findViewById(R.id.acc_btn_safe_exit).performClick();
		assertEquals(more.getString(R.string.hint_logout), dialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent front = shadowOf(more).getNextStartedActivity();
		assertEquals(FrontPageActivity.class.getName(), target(front));
		// The flag is masked out, so any other flags on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(more.isFinishing());
		// Both checks read with the opposite default, so true here proves that true was written at
		// logout.
		assertTrue(settings.getBoolean("needFlush", false));
		assertTrue(settings.getBoolean("USERMUGSHOT" + VERIFIED, false));
		// The front page, already in the task, receives the intent and opens the login screen.
		ActivityController<FrontPageActivity> page = Robolectric.buildActivity(FrontPageActivity.class).setup();
		// newIntent delivers the intent to an already running front page, which must then start
		// the login screen and finish.
		page.newIntent(front);
		assertEquals(LoginActivity.class.getName(), target(shadowOf(page.get()).getNextStartedActivity()));
		assertTrue(page.get().isFinishing());
	}
}

/*
 * Drives FrontPageActivity for a logged-in phone and checks what each control does: the balance
 * count-up, the four-cell icon grid, the account bar, the notice badge, back handling and
 * certification routing. front, tap and waitForBalance carry every test. front logs the phone in
 * and starts the screen, tap clicks a grid cell by position, and waitForBalance blocks until the
 * balance query and its count-up are done. The tests also edit the account record or the settings
 * between taps, and each edit changes only the requests and reads made after it, so the order of
 * steps matters. The last tests call AuthFlagUtil, BindCardUtil and RequestString directly on a
 * started screen.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.activity.BankDetailActivity;
import com.vallanor.impay.activity.BusinessToCashActivity2;
import com.vallanor.impay.activity.CordovaViewActivity;
import com.vallanor.impay.activity.FacePay;
import com.vallanor.impay.activity.FillUserInfoActivity;
import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.activity.MyMoreActivity;
import com.vallanor.impay.activity.MyTinyShopActivity;
import com.vallanor.impay.activity.NoticeManageActivity;
import com.vallanor.impay.activity.RealNameAuthStatusActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.activity.TransactionRecordActivity;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ACache;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.BindCardUtil;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.RequestString;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FrontPageTest extends AppTest {
	/**
	 * The verified account with a bound card. "13800000002" serves as the unverified account
	 * throughout.
	 */
	private static final String PHONE = "13800000001";

	/**
	 * Logs in before starting, so the screen's creation already sees the session. It returns at
	 * once while the balance and card-info requests are still in flight, so callers that need
	 * those replies wait before tapping.
	 */
	private FrontPageActivity front(String phone) {
		loggedIn(phone);
		return start(FrontPageActivity.class, new Intent());
	}

	/**
	 * Builds the cell from the adapter instead of a laid-out grid and passes pos as both position
	 * and id. The grid's item-click listener then runs as it would for a touch on that cell.
	 */
	private static void tap(FrontPageActivity front, int pos) {
		GridView grid = front.findViewById(R.id.homeIconGridView);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	/**
	 * The balance text steps up to its final value, so seeing "12345.67" means both the query and
	 * the count-up have finished. Tests that read cash amounts from later intents call this first.
	 */
	private static void waitForBalance(FrontPageActivity front) {
		waitFor("the balance", () -> "12345.67".equals(text(front, R.id.accountOutSumText)));
	}

	@Test
	public void balanceCountsUpToTheAccountsBalanceUnderTheLoadingDialog() {
		FrontPageActivity front = front(PHONE);
		// Taken right after start, before any reply arrives, so the latest dialog is the
		// balance-query loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof Custom9LoadDialogBuilder);
		assertEquals(front.getString(R.string.msg_wait_to_query_balance), text(loading.getWindow().getDecorView(), R.id.tv_load_message));
		List<String> shown = new ArrayList<>();
		((TextView) front.findViewById(R.id.accountOutSumText)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		waitForBalance(front);
		// The first write is "0.00": the count-up starts from zero rather than from a previous
		// value.
		assertEquals("0.00", shown.get(0));
		// More than 20 writes plus an intermediate value show the figure animates instead of
		// jumping. The loading dialog is gone by the time the final value shows.
		assertTrue(shown.size() > 20 && shown.contains("4115.20"));
		assertFalse(loading.isShowing());
	}

	@Test
	public void unverifiedAccountSeesItsStatusAndIsSentToCertification() {
		FrontPageActivity front = front("13800000002");
		// An unverified account's balance row is hidden altogether.
		assertEquals(View.GONE, front.findViewById(R.id.accountAllSumLay).getVisibility());
		assertEquals("请完成实名认证", text(front, R.id.authStateTv));
		// The frame, grid cell 0, grid cell 3 and store management all stop at certification. The
		// first three end in FillUserInfoActivity, while store management only shows its own
		// alert.
		front.findViewById(R.id.framelayout).performClick();
		opened(front, FillUserInfoActivity.class);
		tap(front, 0);
		alert(front.getString(R.string.text_fill_user_info_first2)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		opened(front, FillUserInfoActivity.class);
		tap(front, 3);
		alert(front.getString(R.string.msg_error_fill_userinfo_and_auth_first)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		opened(front, FillUserInfoActivity.class);
		AccountUIBottom2.storeManage();
		alert("需先完成实名认证后方可建立我的店铺");
	}

	@Test
	public void iconGridShowsOneIconPerRoutePaddedToFullRows() throws Exception {
		// With the default column count of 4, the four routes fill exactly one row, so no padding
		// cells are added.
		GridView grid = front(PHONE).findViewById(R.id.homeIconGridView);
		String[] names = { "商户服务", "银行卡", "快点脸刷", "提现" };
		int[] icons = { R.drawable.home_icon_web, R.drawable.home_icon_cards, R.drawable.home_icon_face, R.drawable.home_icon_extract };
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], text(cell, R.id.tv_home_name));
			assertEquals(icons[i], shadowOf(((ImageView) cell.findViewById(R.id.iv_home_icon)).getDrawable()).getCreatedFromResId());
		}
		// The static column count is changed by reflection before a fresh start. It is restored in
		// finally, so a failed start cannot leave 3 behind for later tests in the same JVM.
		Field columns = FrontPageActivity.class.getDeclaredField("HOME_ICON_COLUMN");
		columns.setAccessible(true);
		columns.set(null, 3);
		FrontPageActivity front;
		try {
			front = start(FrontPageActivity.class, new Intent());
		} finally {
			columns.set(null, 4);
		}
		grid = front.findViewById(R.id.homeIconGridView);
		// Four routes in rows of 3 are padded up to two full rows: 3 × 2 = 6 cells, of which cells
		// 4 and 5 are blank.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("", text(grid.getAdapter().getView(5, null, grid), R.id.tv_home_name));
		// A padding cell has an empty label, and tapping it starts nothing.
		tap(front, 5);
		assertNull(shadowOf(front).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void webServiceChecksTheBoundCardAndThePoolThenOpensThePage() {
		FrontPageActivity front = front(PHONE);
		// The web-service tap routes on this cached bind-card reply, as the last test's loop over
		// cached values shows, so the test waits for it before tapping.
		waitFor("the bind-card info", () -> ACache.get(front).getAsString("UserBindCardInfo" + PHONE) != null);
		tap(front, 0);
		Intent page = opened(front, CordovaViewActivity.class);
		assertEquals("https://m.example.com/merchant/index.html", page.getStringExtra("url"));
		assertEquals("商户服务", page.getStringExtra("title"));
		((JSONObject) account(PHONE).get("pool")).put("isAvailableState", "0");
		tap(front, 0);
		alert(front.getString(R.string.text_day_to_account)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("商户服务", opened(front, CordovaViewActivity.class).getStringExtra("title"));
		// After the refused query the error toast shows, and the front page stays open rather than
		// finishing.
		settings().edit().putString("token", "stale").commit(); // the pool query is refused
		tap(front, 0);
		waitForToast("登录已失效，请重新登录");
		assertFalse(front.isFinishing());
	}

	@Test
	public void cardListIconOpensTheCardsWithTheIconsIndex() {
		FrontPageActivity front = front(PHONE);
		tap(front, 1);
		Intent cards = opened(front, RecvBankListActivity.class);
		// bankInfo carries the card list as JSON text. "activity" is "1" for this entry point and
		// bindType "01" selects the withdrawal cards.
		assertTrue(cards.getStringExtra("bankInfo").contains("\"cardId\":\"6222020200112233\""));
		assertEquals("1", cards.getStringExtra("activity"));
		assertEquals("01", cards.getStringExtra("bindType"));
	}

	@Test
	public void facePayOpensWithTheAccountsFacePayState() {
		FrontPageActivity front = front(PHONE);
		tap(front, 2);
		Intent face = opened(front, FacePay.class);
		assertEquals("1", face.getStringExtra("userStatus"));
		assertEquals("1", face.getStringExtra("bindStatus"));
		assertEquals("6222020200112233", face.getStringExtra("settlementAccount"));
		assertEquals("张三", face.getStringExtra("settlementName"));
		assertEquals("FP01", face.getStringExtra("productID"));
		// Not enrolled: placeholders.
		front = front("13800000002");
		// The unverified account gets "0" for userStatus and "-1" for productID instead of
		// enrolment values.
		tap(front, 2);
		face = opened(front, FacePay.class);
		assertEquals("0", face.getStringExtra("userStatus"));
		assertEquals("-1", face.getStringExtra("productID"));
	}

	@Test
	public void withdrawalIconOpensTheWithdrawalAccounts() {
		FrontPageActivity front = front(PHONE);
		// cashAmt comes from the balance reply, so the test waits for it. The shown 12345.67 is
		// passed as "1234567", the same digits without the decimal point.
		waitForBalance(front);
		tap(front, 3);
		Intent cards = opened(front, RecvBankListActivity.class);
		assertEquals("张三", cards.getStringExtra("realName"));
		assertEquals("1234567", cards.getStringExtra("cashAmt"));
		assertTrue(cards.getStringExtra("bankInfo").contains("6222020200112233"));
		assertEquals("01", cards.getStringExtra("bindType"));
		assertTrue(cards.getBooleanExtra("itemFailure", false));
	}

	@Test
	public void accountActionsOpenTheirScreensWithCardsAndBalances() {
		FrontPageActivity front = front(PHONE);
		waitForBalance(front);
		// The balance row leads to the transaction records.
		front.findViewById(R.id.accountAllSumLay).performClick();
		opened(front, TransactionRecordActivity.class);
		AccountUIBottom2.storeManage();
		opened(front, MyTinyShopActivity.class);
		// accountLoan shows its own query dialog and opens the cash screen only once the reply
		// arrives, dismissing the dialog before that.
		AccountUIBottom2.accountLoan();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof Custom9LoadDialogBuilder);
		assertEquals(front.getString(R.string.msg_wait_to_query), text(loading.getWindow().getDecorView(), R.id.tv_load_message));
		Intent draw = opened(front, BusinessToCashActivity2.class);
		assertFalse(loading.isShowing());
		assertEquals("张三", draw.getStringExtra("realName"));
		assertEquals("1234567", draw.getStringExtra("cashAmt"));
		assertEquals("1000000", draw.getStringExtra("cashAvailableAmt"));
		assertTrue(draw.getStringExtra("bankInfo").contains("6222020200112233"));
		assertEquals("publicPay", draw.getStringExtra("drawMoney"));
		// No card bound: the bank detail screen instead.
		((JSONArray) account(PHONE).get("bankCards")).clear();
		// The card list was emptied after the earlier queries. This query sees no card and routes
		// to BankDetailActivity with "oncePay" instead.
		AccountUIBottom2.accountOutBalance();
		draw = opened(front, BankDetailActivity.class);
		assertEquals("oncePay", draw.getStringExtra("drawMoney"));
		assertEquals("1000000", draw.getStringExtra("cashAvailableAmt"));
	}

	@Test
	public void portraitIsFetchedFromTheGateway() {
		FrontPageActivity front = front(PHONE);
		// isRunning turns false once the portrait request's thread is done, and mEXMLData then
		// holds its reply.
		waitFor("the portrait", () -> !front.isRunning);
		assertTrue(front.mEXMLData.getJSONData().contains((String) account(PHONE).get("mugshot")));
	}

	@Test
	public void noticesBadgeMoreButtonAndClearTop() {
		SharedPreferences settings = loggedIn(PHONE);
		// Stored before setup so creation reads it. A notice with tag 1 shows the unread badge,
		// notice_alert1.
		settings.edit().putString("notice" + PHONE, "{\"noticeList\":[{\"title\":\"a\",\"content\":\"b\",\"tag\":1}]}").commit();
		// Built through a kept controller rather than start, so the test can pause, resume and
		// deliver a new intent to the same instance.
		ActivityController<FrontPageActivity> controller = Robolectric.buildActivity(FrontPageActivity.class, new Intent()).setup();
		FrontPageActivity front = controller.get();
		ImageView badge = front.findViewById(R.id.img_message_num);
		assertEquals(R.drawable.notice_alert1, shadowOf(badge.getDrawable()).getCreatedFromResId());
		badge.performClick();
		opened(front, NoticeManageActivity.class);
		settings.edit().putString("notice" + PHONE, "{\"noticeList\":[{\"title\":\"a\",\"content\":\"b\",\"tag\":0}]}").commit();
		// With the notice now tagged 0, a pause and resume refreshes the badge to notice_alert0.
		// The badge is therefore re-read on resume, not only at creation.
		controller.pause().resume();
		assertEquals(R.drawable.notice_alert0, shadowOf(badge.getDrawable()).getCreatedFromResId());
		front.findViewById(R.id.btn_more).performClick();
		opened(front, MyMoreActivity.class);
		// A new intent carrying FLAG_ACTIVITY_CLEAR_TOP makes the front page open the login screen
		// and finish itself.
		controller.newIntent(new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		opened(front, LoginActivity.class);
		assertTrue(front.isFinishing());
	}

	@Test
	public void backTwiceExits() {
		FrontPageActivity front = front(PHONE);
		// The first back is consumed (it returns true) and only shows the confirm toast. Only a
		// second back exits.
		assertTrue(back(front));
		assertEquals(front.getString(R.string.text_confirm_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(front.isFinishing());
		assertExits(() -> back(front));
		assertTrue(front.isFinishing());
	}

	@Test
	public void authFlagStatusTextsCertificationRoutingAndTheBlacklistDialog() {
		SharedPreferences settings = loggedIn("13800000002");
		FrontPageActivity front = start(FrontPageActivity.class, new Intent());
		// Pairs each authFlag with the status text it should produce. An unknown flag such as "X"
		// gives "" and opens nothing.
		String[][] flags = { { "0", "请完成实名认证" }, { "1", "请完成实名认证" }, { "2", "正在认证..." }, { "8", "认证通过" },
				{ "4", "认证失败" }, { "C", "认证失败" }, { "D", "信用卡认证通过" }, { "E", "信用卡认证失败" }, { "X", "" } };
		for (String[] flag : flags) {
			// Each flag is written to settings without restarting the screen, so the status text
			// and the routing follow the stored value live.
			settings.edit().putString("authFlag", flag[0]).commit();
			assertEquals(flag[1], AuthFlagUtil.getStatus(front));
			front.findViewById(R.id.authStateLay).performClick();
			Intent next = shadowOf(front).getNextStartedActivity();
			if (flag[0].equals("X")) {
				assertNull(next);
			} else if (flag[0].compareTo("2") < 0) {
				assertEquals(FillUserInfoActivity.class.getName(), next.getComponent().getClassName());
			} else {
				assertEquals(RealNameAuthStatusActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(flag[0], next.getStringExtra("authFlag"));
			}
		}
		// A blacklisted account sees its balance; withdrawing asks for certification, which offers the service line.
		settings = loggedIn(PHONE);
		// "B" marks a blacklisted account: isBackUser is true and isPass false, yet the balance
		// still loads.
		settings.edit().putString("authFlag", "B").commit();
		front = start(FrontPageActivity.class, new Intent());
		assertTrue(AuthFlagUtil.isBackUser(front) && !AuthFlagUtil.isPass(front));
		waitForBalance(front);
		tap(front, 3);
		// Withdrawing first asks for certification. Confirming that leads to the security-risk
		// alert, whose button dials the service line and finishes the front page.
		alert(front.getString(R.string.msg_error_fill_userinfo_and_auth_first)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		alert("您的账户存在安全风险，暂时无法使用。请咨询客服。").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent dial = nextStarted(front);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
		assertTrue(front.isFinishing());
	}

	@Test
	public void bindCardUtilCachesPerPhoneAndRoutesByTheBindState() {
		SharedPreferences settings = loggedIn(PHONE);
		FrontPageActivity front = start(FrontPageActivity.class, new Intent());
		// Nothing has been cached for this phone yet, so no bound card is reported.
		assertFalse(BindCardUtil.isHasBindCard(front, PHONE, settings));
		BindCardUtil.requestCardList(front, settings);
		waitFor("the cached card list", () -> BindCardUtil.isHasBindCard(front, PHONE, settings));
		// The second phone's list is cached under its own key ("GetBankCardList2" plus the phone).
		// It does not overwrite the first phone's entry, so the first phone still reports a card.
		loggedIn("13800000002");
		BindCardUtil.requestCardList(front, settings);
		waitFor("the other phone's list", () -> ACache.get(front).getAsString("GetBankCardList213800000002") != null);
		assertFalse(BindCardUtil.isHasBindCard(front, "13800000002", settings));
		assertTrue(BindCardUtil.isHasBindCard(front, PHONE, settings));
		// Verified with only a credit card, which the withdrawal list leaves out: the web service asks to bind one.
		loggedIn(PHONE);
		((JSONObject) ((JSONArray) account(PHONE).get("bankCards")).get(0)).put("bindType", "02");
		BindCardUtil.userBindCardInfo(front, settings, true);
		waitFor("the new bind state", () -> ACache.get(front).getAsString("UserBindCardInfo" + PHONE).contains("\"resultCode\":\"2\""));
		tap(front, 0);
		// Confirming the bind alert opens the withdrawal-card list with bindType "01" and the
		// account's real name.
		alert("未绑定提款卡或绑定卡不支持").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent cards = opened(front, RecvBankListActivity.class);
		assertEquals("01", cards.getStringExtra("bindType"));
		assertEquals("张三", cards.getStringExtra("realName"));
		// Not verified, not registered, or unreadable: nothing happens.
		for (String cached : new String[] { "{\"resultCode\":\"1\",\"message\":\"\"}", "{\"resultCode\":\"3\",\"message\":\"\"}", "{bad" }) {
			// Writes the cached bind state directly. Codes "1" and "3", and text that is not JSON,
			// all make the tap start nothing and show no alert.
			ACache.get(front).put("UserBindCardInfo" + PHONE, cached);
			tap(front, 0);
			assertNull(shadowOf(front).getNextStartedActivity());
			// The latest alert is still the bind alert dismissed earlier, so its not showing
			// proves no new one opened.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void requestStringKeepsTheCardLogNumberAndBuildsEachRequestAfresh() {
		loggedIn(PHONE);
		// A bare screen, so no request of the front page's own takes a log number meanwhile.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Read just before building; the first request must carry exactly this log number.
		String logNo = CryptoUtils.getInstance().getTransLogNo();
		RequestString builder = new RequestString();
		JMap balance = new JMap();
		balance.putValues("application", "BankCardBalance");
		String first = builder.getRequestString(screen, balance.list);
		assertTrue(first, first.contains("<transLogNo>" + logNo + "</transLogNo>"));
		JMap mugshot = new JMap();
		mugshot.putValues("application", "GetUserMugshot");
		// The same builder is reused. The second request names only its own application with the
		// ".Req" suffix, so nothing from the first request carries over.
		String second = builder.getRequestString(screen, mugshot.list);
		assertTrue(second, second.contains("application=\"GetUserMugshot.Req\""));
		// An application value that is not a string makes getRequestString return "" instead of
		// throwing.
		mugshot.list.get(0).put("application", 1);
		assertEquals("", builder.getRequestString(screen, mugshot.list));
	}
}

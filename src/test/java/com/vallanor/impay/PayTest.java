/*
 * Drives the pay flow end to end under Robolectric. Each test builds a PayInfo order, opens the
 * method chooser, picks a method and follows the confirm screen through a simulated card reader,
 * an SMS code or the sign screen, then checks the gateway's tables for balances and order status.
 * The simulated reader's card, PIN, type, result and timing come from "reader.*" system properties
 * set before the screen starts. fastReader and resetReader bracket every test so those properties
 * and the static swiper adapter never carry over. The helpers chain: chooser opens the method
 * screen, confirm pays from it, and confirmWithBluetoothReader, signScreen and paysWhenSigned
 * build on that.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.activity.CommonPayConfirmActivity;
import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.activity.HandSignActivity;
import com.vallanor.impay.activity.JfpalApplication;
import com.vallanor.impay.activity.SwiperDetectHelpActivity;
import com.vallanor.impay.activity.TransferContactsHistory;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PayTest extends AppTest {
	private static final String PHONE = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void fastReader() {
		// A 20 ms reader delay keeps simulated reads short;
		// readerScreensFollowTheReaderAndAutoDetectFindsItsType raises it to 300 so the in-between
		// screens stay up long enough to be seen.
		System.setProperty("reader.delayMs", "20");
	}

	@After
	public void resetReader() {
		// Clears every reader.* property a test set, such as pan, pin or result, so the next test
		// starts from the reader's defaults.
		System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("reader."))
				.forEach(System::clearProperty);
		// The adapter is static and outlives the activity, so it is released and nulled here or
		// the next test would reuse the old swiper.
		if (CommonPayConfirmActivity.adapter != null) {
			CommonPayConfirmActivity.adapter.releaseCSwiper();
			CommonPayConfirmActivity.adapter = null;
		}
	}

	/**
	 * Every order starts as branch type 1 for the test phone; tests that need a scanned (3) or
	 * partner (2) order change the branch type afterwards.
	 */
	private static PayInfo order(String merchantId, String productId, String productType, String amount) {
		PayInfo info = new PayInfo();
		info.setBranchType(1);
		info.setPhoneNum(PHONE);
		info.setMerchantId(merchantId);
		info.setProductId(productId);
		info.setProductType(productType);
		info.setTransactAmount(amount);
		return info;
	}

	/** Logs in with the reader settings SwiperSettingActivity keeps. */
	private void loggedInWithReader(boolean bluetooth, boolean autoDetect, int type) {
		// commit writes synchronously, so the reader settings are stored before the confirm screen
		// reads them.
		loggedIn(PHONE).edit().putBoolean("isBlueToothSwiper", bluetooth).putBoolean("SP_SWIPER_AUTO_DETECT", autoDetect)
				.putInt("device_type", type).commit();
	}

	/** Chooses the method on CommonPayMethodActivity and pays; returns the confirm screen the order reply opens. */
	private CommonPayConfirmActivity confirm(CommonPayMethodActivity chooser, int method) {
		// The method radio must be checked before pay is clicked, and the confirm screen's intent
		// only exists once the order reply has opened it.
		chooser.findViewById(method).performClick();
		chooser.findViewById(R.id.btn_pay).performClick();
		return start(CommonPayConfirmActivity.class, opened(chooser, CommonPayConfirmActivity.class));
	}

	private CommonPayMethodActivity chooser(PayInfo info) {
		return start(CommonPayMethodActivity.class, new Intent().putExtra("payInfo", info));
	}

	private void plugReader(int state) {
		// State 1 reports the jack as plugged and 0 as unplugged; idle lets the receivers act
		// before the caller asserts.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		idle();
	}

	/** Types on the KeyboardUtil keypad a touch on the field opens. */
	private static void typeOnKeypad(EditText field, String digits) {
		// An ACTION_UP touch opens the keypad as a dialog; each digit is then pressed by finding
		// the key labelled with it in that dialog's view tree.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ViewGroup keypad = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char c : digits.toCharArray()) {
			find(keypad, String.valueOf(c)).performClick();
		}
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the string exactly, or
	 * null when none does, which readerShows turns into false.
	 */
	private static View find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return child;
			}
			View inner = child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Whether the reader area shows the string. */
	private static boolean readerShows(CommonPayConfirmActivity confirm, int text) {
		return find(confirm.findViewById(R.id.llSwiperInfo), confirm.getString(text)) != null;
	}

	private JSONObject row(String table, String key) {
		return (JSONObject) gateway.table(table).get(key);
	}

	private JSONObject lastOrder() {
		// Picks the order with the greatest orderId by string comparison; get() throws when
		// payOrders is empty.
		return (JSONObject) gateway.table("payOrders").values().stream()
				.max((a, b) -> ((String) ((JSONObject) a).get("orderId")).compareTo((String) ((JSONObject) b).get("orderId"))).get();
	}

	/** A GSM SMS-DELIVER PDU from 10690000 with the text in UCS-2. */
	private static byte[] smsPdu(String text) {
		// The body is UTF-16BE, two bytes per character, so a 6-character text gives a length byte
		// of 12; the fixed header bytes come first, then the length, then the body.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.writeBytes(new byte[] { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08 });
		pdu.writeBytes(new byte[] { 0x52, 0x10, 0x61, 0x21, 0x00, 0x00, 0x00, (byte) body.length });
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	/** Delivers an SMS to the receivers registered for it, with the registering screen as their context, as Android does. */
	private void receiveSms(CommonPayConfirmActivity screen, String text) {
		// The pdus extra is an Object[] of PDU byte arrays; exactly one receiver must be
		// registered, and it is called directly with the screen as context.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { smsPdu(text) });
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(sms);
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(screen, sms);
	}

	@Test
	public void swipeControllerLooksUpReadersByTypeAndBluetoothName() {
		assertEquals("ITRON_F2F", SwipeController.getSwipeShortNameForType(app, 8193));
		assertEquals("ITRON蓝牙刷卡器", SwipeController.getSwipeShortNameStringForType(app, 8209));
		assertEquals("", SwipeController.getSwipeShortNameForType(app, 1));
		assertEquals("[8193, 8196, 8197, 8198, 8199, 8201, 8208]", Arrays.toString(SwipeController.getAudioTypeForArray(app)));
		assertEquals(8209, typeOfBluetoothName("ITRON-BT0001"));
		assertEquals(8200, typeOfBluetoothName("MPOS_10000000A"));
		assertEquals(8214, typeOfBluetoothName("MPOS_10086000A")); // MPOS serials 10085375-10090374 are BZ readers
		assertEquals(8214, typeOfBluetoothName("BZ_20000000A"));
		assertEquals(8200, typeOfBluetoothName("MPOS-Reader")); // no serial: the name is matched as it is
		assertEquals(8200, typeOfBluetoothName("MPOS"));
		// A name that matches no reader gives null rather than an empty list.
		assertNull(SwipeController.getSwipeBeginBuleToothNameForType(app, 8209, "Headphones"));
	}

	private int typeOfBluetoothName(String name) {
		// Reads SwipeType from the first match; only used with names that match, since a null list
		// would throw here.
		return (Integer) SwipeController.getSwipeBeginBuleToothNameForType(app, 8209, name).get(0).get("SwipeType");
	}

	@Test
	public void audioReaderCardPaysWithTheHolderCheckAndAKeypadPin() {
		loggedInWithReader(false, false, 8193);
		CommonPayConfirmActivity confirm = confirm(chooser(order("0004000009", "0000000000", "转账", "100.00")), R.id.rd_bank_card);
		plugReader(1);
		EditText name = confirm.findViewById(R.id.et_card_name);
		// Plugging in starts the read, and the holder lookup fills the name and ID fields later,
		// hence the wait.
		waitFor("the holder's name from QueryHoldCardPerson", () -> "张三".equals(name.getText().toString()));
		assertEquals("110101199001011234", text(confirm, R.id.et_card_iden));
		confirm.findViewById(R.id.iv_super_pay_contacts).performClick();
		Intent contacts = opened(confirm, TransferContactsHistory.class);
		assertEquals("[{\"itName\":\"张三\",\"itCardId\":\"110101199001011234\"}]", contacts.getStringExtra("contactsList"));
		// Both fields are emptied so the values checked after the picker can only have come from
		// its result.
		name.setText("");
		((EditText) confirm.findViewById(R.id.et_card_iden)).setText("");
		TransferContactsHistory picker = start(TransferContactsHistory.class, contacts);
		ListView list = picker.findViewById(R.id.lv_contacts);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张三 110101199001011234", text(row, android.R.id.text1) + " " + text(row, android.R.id.text2));
		list.performItemClick(row, 0, 0);
		// Robolectric does not route results between activities, so the picker's code and intent
		// are handed to the confirm screen here.
		shadowOf(confirm).receiveResult(contacts, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("张三", name.getText().toString());
		assertEquals("110101199001011234", text(confirm, R.id.et_card_iden));
		typeOnKeypad(confirm.findViewById(R.id.et_password), "123456");
		confirm.findViewById(R.id.btn_confirm).performClick();
		alert(confirm.getString(R.string.msg_success_pay));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(129, shadowOf(confirm).getResultCode());
		// Balances are in cents: the card's 500000 less the 100.00 order (10000) leaves 490000.
		assertEquals("490000", row("cards", "6222021000000000009").get("balance"));
		assertEquals("paid", lastOrder().get("status"));
	}

	@Test
	public void bluetoothReaderFromTheDeviceListPaysWithAChipCardAndTheReadersPin() {
		// These properties give the simulated chip card its number, expiry, PIN and chip data.
		System.setProperty("reader.pan", "6228480000000000018");
		System.setProperty("reader.expiry", "2906");
		System.setProperty("reader.pin", "888888");
		System.setProperty("reader.icData", "9F2608A1B2C3D4E5F60708");
		PayInfo scanned = order("0009000009", "0009000009", "拿铁两杯", "3600"); // as ScanActivity opens SCAN0001
		scanned.setBranchType(3);
		scanned.setsParams(new SchemePayParams());
		scanned.getsParams().setOrderId("SCAN0001");
		CommonPayConfirmActivity confirm = confirmWithBluetoothReader(scanned, "ITRON-BT0001");
		alert(confirm.getString(R.string.msg_success_pay));
		// The scanned amount 3600 is taken as given: 100000 less 3600 leaves 96400.
		assertEquals("96400", row("cards", "6228480000000000018").get("balance"));
		// The script result is recorded after the payment alert, so it is waited for.
		waitFor("the chip's script result", () -> "0".equals(lastOrder().get("icScriptResult")));
		// Paying the same scanned order again is refused with the gateway's already-paid toast.
		chooser(scanned).findViewById(R.id.btn_pay).performClick();
		waitForToast("订单已支付");
	}

	@Test
	public void declinedCardIsRefusedWithTheGatewaysMessage() {
		System.setProperty("reader.pan", "6225880000000000027");
		System.setProperty("reader.expiry", "2801");
		CommonPayConfirmActivity confirm = confirmWithBluetoothReader(order("0001000002", "0000000001", "商品", "50.00"), "ITRON-BT0001");
		alert("交易失败：发卡行拒绝，请联系发卡行");
		assertEquals("100000", row("cards", "6225880000000000027").get("balance"));
		assertEquals("unpaid", lastOrder().get("status"));
		// A declined card leaves the confirm screen open so another card can be tried.
		assertEquals(false, confirm.isFinishing());
	}

	@Test
	public void cardDataStaysOutOfTheLogAndAnUnreadableReadPaysNothing() {
		// Only track 2 is given, so the card number comes from the track rather than reader.pan.
		System.setProperty("reader.track2", "6228480000000000018=29061010000000000");
		System.setProperty("reader.expiry", ""); // a chip card the reader gives no expiry for
		System.setProperty("reader.icData", "9F2608A1B2C3D4E5F60708");
		System.setProperty("reader.name", "LI/SI");
		System.setProperty("reader.pin", "888888");
		CommonPayConfirmActivity chip = confirmWithBluetoothReader(order("0001000002", "0000000001", "商品", "10.00"), "ITRON-BT0001");
		alert(chip.getString(R.string.msg_success_pay));
		// The card number passed on carries the chip data at its end.
		assertTrue(chip.payInfo.getCardNum().endsWith("9F2608A1B2C3D4E5F60708"));
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
			// No log line may hold the card number in its track form, the chip data or the
			// cardholder's name.
			assertTrue(line.msg, !line.msg.contains("6228480000000000018D") && !line.msg.contains("9F2608") && !line.msg.contains("LI/SI"));
		}
		// The '?' makes the chip data unreadable, so the read ends on the decode-fail screen.
		System.setProperty("reader.icData", "9F2608A1B2C3D4E5F6?708"); // garbled chip data
		CommonPayConfirmActivity garbled = confirmWithBluetoothReader(order("0001000002", "0000000001", "商品", "10.00"), "ITRON-BT0001");
		waitFor("the read error screen", () -> readerShows(garbled, R.string.text_swiper_decode_fail));
		// Without chip data the next read is a stripe read, and the '?' in the ksn makes it fail
		// as well.
		System.clearProperty("reader.icData");
		System.setProperty("reader.ksn", "FFFF00000000000000?1"); // garbled stripe read
		CommonPayConfirmActivity stripe = confirmWithBluetoothReader(order("0001000002", "0000000001", "商品", "10.00"), "ITRON-BT0001");
		waitFor("the read error screen", () -> readerShows(stripe, R.string.text_swiper_decode_fail));
		idle();
		assertEquals("unpaid", lastOrder().get("status"));
		// Only the first 10.00 payment went through: 100000 less 1000 is 99000.
		assertEquals("99000", row("cards", "6228480000000000018").get("balance"));
	}

	@Test
	public void storedPinposTypeOutsideBluetoothModeAsksForTheReader() {
		// A stored type of 8200 with Bluetooth off keeps the screen asking for a reader, even
		// after the jack reports a plug.
		loggedInWithReader(false, false, 8200);
		CommonPayConfirmActivity confirm = confirm(chooser(order("0001000002", "0000000001", "商品", "1.00")), R.id.rd_bank_card);
		assertTrue(readerShows(confirm, R.string.text_swiper_not_plugin));
		plugReader(1);
		assertTrue(readerShows(confirm, R.string.text_swiper_not_plugin));
	}

	@Test
	public void holderQueryWithoutTheHoldersDetailsLeavesThemToBeTyped() {
		// The reply carries an empty JSONData, so no holder is filled in and the flow still moves
		// on to the PIN.
		gateway.on("QueryHoldCardPerson", (req, rsp) -> rsp.put("JSONData", "{}")); // the bank names no holder
		loggedInWithReader(false, false, 8193);
		CommonPayConfirmActivity confirm = confirm(chooser(order("0004000009", "0000000000", "转账", "100.00")), R.id.rd_bank_card);
		plugReader(1);
		waitFor("the PIN field", () -> confirm.findViewById(R.id.llPassword).isShown());
		assertEquals("", text(confirm, R.id.et_card_name));
	}

	@Test
	public void signScreenFinishesTheCardPaymentsTheConfirmScreenSendsThere() {
		// Collects what is reported to the outside caller; paysWhenSigned checks the slips among
		// these reports.
		List<String> slips = sdkCaller();
		// A BZ reader's payment goes with the fixed PIN the confirm screen sets for it, 000000, the PIN of the card 6217….
		System.setProperty("reader.pan", "6217000000000000036");
		System.setProperty("reader.expiry", "2712");
		CommonPayConfirmActivity confirm = confirmWithBluetoothReader(order("0001000002", "0000000001", "商品", "20.00"), "BZ_20000000A");
		HandSignActivity sign = signScreen(confirm);
		draw(sign);
		// Clearing the pad before confirming must raise the sign-first toast and leave the order
		// unpaid.
		sign.findViewById(R.id.btn_clear).performClick();
		sign.findViewById(R.id.btn_confirm).performClick();
		waitForToast(sign.getString(R.string.hint_sign_first));
		assertEquals("unpaid", lastOrder().get("status"));
		paysWhenSigned(confirm, sign, slips);
		assertEquals("198000", row("cards", "6217000000000000036").get("balance"));
		// With pan and expiry cleared, the next read uses the simulated reader's default card.
		System.clearProperty("reader.pan");
		System.clearProperty("reader.expiry");
		// Merchant 0002000002 is sent there by setPersonPay, with the PIN the ITRON reader took (reader.pin 123456).
		PayInfo personal = order("0002000002", "0000000001", "个人付款", "30.00");
		personal.setOrderDesc("6222020200112233");
		confirm = confirmWithBluetoothReader(personal, "ITRON-BT0001");
		paysWhenSigned(confirm, signScreen(confirm), slips);
		// 500000 less the 30.00 order (3000) leaves 497000 on the default card.
		assertEquals("497000", row("cards", "6222021000000000009").get("balance"));
	}

	private static HandSignActivity signScreen(CommonPayConfirmActivity confirm) {
		return start(HandSignActivity.class, opened(confirm, HandSignActivity.class));
	}

	private static void draw(HandSignActivity sign) {
		View pad = sign.findViewById(R.id.iv_sign);
		// A down followed by a move draws one stroke, so the pad holds a signature.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 80, 40, 0));
	}

	/** Signs and confirms: the order is paid with the picture, the slip goes out, and 128 reaches the confirm screen. */
	private void paysWhenSigned(CommonPayConfirmActivity confirm, HandSignActivity sign, List<String> slips) {
		draw(sign);
		sign.findViewById(R.id.btn_confirm).performClick();
		// The sign screen finishes once the payment with the picture has returned.
		waitFor("the payment", sign::isFinishing);
		JSONObject order = lastOrder();
		assertEquals("paid", order.get("status"));
		// signPic must be Base64 that decodes to an image BitmapFactory can read.
		byte[] png = Base64.getDecoder().decode((String) order.get("signPic"));
		assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
		// The latest slip must carry the order's transLogNo.
		assertTrue(slips.get(slips.size() - 1).contains("00交易流水号 " + order.get("transLogNo") + ","));
		// The sign screen's result is passed back by hand; the confirm screen must then finish
		// with 128.
		shadowOf(confirm).receiveResult(sign.getIntent(), shadowOf(sign).getResultCode(), null);
		assertEquals(128, shadowOf(confirm).getResultCode());
		assertTrue(confirm.isFinishing());
	}

	/** Pays the order with a card on the Bluetooth reader of that name a discovery finds and the person picks from the list. */
	private CommonPayConfirmActivity confirmWithBluetoothReader(PayInfo order, String name) {
		// Both permissions are granted so discovery and connecting can go ahead.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		loggedInWithReader(true, false, 8209);
		CommonPayConfirmActivity confirm = confirm(chooser(order), R.id.rd_bank_card);
		BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(reader).setName(name);
		// A found-device broadcast puts the reader in the list; idle delivers it before the row is
		// read.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		idle();
		ListView list = confirm.findViewById(R.id.listView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name + "(00:11:22:33:44:55)", text(row, R.id.tv_bt_title));
		// Clicking the row connects to that reader, which starts the read.
		list.performItemClick(row, 0, 0);
		return confirm;
	}

	@Test
	public void readerScreensFollowTheReaderAndAutoDetectFindsItsType() {
		// 8299 is a type auto-detect cannot place, so the unknown-reader screen must show.
		System.setProperty("reader.type", "8299");
		loggedInWithReader(false, true, 8193);
		CommonPayConfirmActivity confirm = confirm(chooser(order("0001000002", "0000000001", "商品", "1.00")), R.id.rd_bank_card);
		plugReader(0); // the jack's state as registering finds it
		plugReader(1);
		waitFor("the unknown reader screen", () -> readerShows(confirm, R.string.text_swiper_detect_error));
		confirm.findViewById(R.id.btn_help).performClick();
		opened(confirm, SwiperDetectHelpActivity.class);
		// Unplugging returns the reader area to the not-plugged screen.
		plugReader(0);
		assertTrue(readerShows(confirm, R.string.text_swiper_not_plugin));
		// A known type, a timeout result and a 300 ms delay make the detecting, swipe and timeout
		// screens come in turn, slowly enough to catch each one.
		System.setProperty("reader.type", "8201");
		System.setProperty("reader.result", "timeout");
		System.setProperty("reader.delayMs", "300");
		plugReader(1);
		waitFor("the detecting screen", () -> find(confirm.findViewById(R.id.llSwiperInfo), "正在检测ITRON音频刷卡器") != null);
		waitFor("the swipe screen", () -> readerShows(confirm, R.string.text_swiper_swipe_or_insert));
		waitFor("the timeout screen", () -> readerShows(confirm, R.string.text_swiper_timeout));
		System.setProperty("reader.result", "error");
		// Reswiping with the error result ends on the decode-fail screen.
		confirm.findViewById(R.id.btn_reswipe).performClick();
		waitFor("the read error screen", () -> readerShows(confirm, R.string.text_swiper_decode_fail));
	}

	@Test
	public void bankCardBalanceQueryShowsTheCardsBalance() {
		loggedInWithReader(false, false, 8193);
		PayInfo query = order("0001000002", "0000000001", "余额查询", "25.00");
		// The balance query starts the confirm screen directly, without going through the chooser.
		query.setDoAction("BankCardBalance");
		query.setOrderId("2026010100000001");
		CommonPayConfirmActivity confirm = start(CommonPayConfirmActivity.class, new Intent().putExtra("payInfo", query));
		plugReader(1);
		waitFor("the PIN field", () -> confirm.findViewById(R.id.llPassword).isShown());
		typeOnKeypad(confirm.findViewById(R.id.et_password), "123456");
		confirm.findViewById(R.id.btn_confirm).performClick();
		TextView balance = confirm.findViewById(R.id.tv_bankcard_balance_content);
		waitFor("the balance", () -> "￥5000.00".equals(balance.getText().toString()));
		// The masked number keeps the first six and last four digits with nine stars between.
		assertEquals("622202*********0009", text(confirm, R.id.tv_bankcard_id));
		// The read starts with amount 0 even though the order names 25.00.
		assertTrue(ShadowLog.getLogsForTag("CItronSwiper").stream().anyMatch(l -> l.msg.startsWith("start read, amount=0 ")));
	}

	private static void requestCode(CommonPayConfirmActivity confirm) {
		View button = confirm.findViewById(R.id.btn_get_validate_code);
		button.performClick();
		// The button turns disabled for the countdown once the request is sent, so waiting for
		// that means the code was issued.
		waitFor("the code's countdown", () -> !button.isEnabled());
	}

	@Test
	public void backOnTheMethodScreenReportsTheCancelToTheSdkCaller() {
		loggedIn(PHONE);
		List<String> reported = sdkCaller();
		// Backing out of the chooser reports a cancel for an ordinary order and for a scheme order
		// alike.
		back(chooser(order("0001000002", "0000000001", "商品", "1.00")));
		PayInfo scheme = order("0009000009", "0009000009", "拿铁两杯", "3600"); // a third-party order, as ScanActivity opens it
		scheme.setBranchType(3);
		scheme.setsParams(new SchemePayParams());
		back(chooser(scheme));
		String cancel = "{\"respCode\":\"0001\",\"respDesc\":\"订单取消\"}";
		// Exactly two reports, one per back press, both the same cancel.
		assertEquals(Arrays.asList(cancel, cancel), reported);
	}

	@Test
	public void transferToACardTakesBankCardsOnly() {
		loggedIn(PHONE);
		PayInfo transfer = order("0002000001", "0000000001", "转账", "10.00");
		transfer.setCardType("online");
		// Card type "online" hides the account option; INVISIBLE keeps its space in the layout.
		assertEquals(View.INVISIBLE, chooser(transfer).findViewById(R.id.rd_account).getVisibility());
	}

	/** What the app reports to an outside caller that opened it for a payment. */
	private List<String> sdkCaller() {
		List<String> reported = new ArrayList<>();
		((JfpalApplication) app).setCallbackContext(reported::add);
		return reported;
	}

	@Test
	public void accountBalancePaysWithTheCodeTheSmsBrings() {
		loggedIn(PHONE);
		List<String> reported = sdkCaller();
		long before = Long.parseLong((String) account(PHONE).get("balance"));
		CommonPayMethodActivity chooser = chooser(order("0001000002", "0000000001", "商品", "12.34"));
		CommonPayConfirmActivity confirm = confirm(chooser, R.id.rd_account);
		requestCode(confirm);
		EditText code = confirm.findViewById(R.id.et_validate_code);
		// An unrelated SMS and one of the app's own without a code both leave the code field
		// empty.
		receiveSms(confirm, "您的快递已到，取件码:5678");
		receiveSms(confirm, "【即刷即付】订单将在30分钟后关闭"); // the app's, but with no code
		assertEquals("", code.getText().toString());
		receiveSms(confirm, (String) gateway.table("sentSms").get(PHONE));
		// The text the gateway sent fills the field with the issued code.
		assertEquals(row("smsCodes", PHONE).get("code"), code.getText().toString());
		((EditText) confirm.findViewById(R.id.et_acc_pay_pwd)).setText("123456");
		confirm.findViewById(R.id.btn_account_pay).performClick();
		alert(confirm.getString(R.string.msg_success_pay));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// 12.34 is 1234 cents: the balance falls from its value before by 1234, and the available
		// balance from 1000000 to 998766.
		assertEquals(String.valueOf(before - 1234), account(PHONE).get("balance"));
		assertEquals(String.valueOf(1000000 - 1234), account(PHONE).get("availableBalance"));
		assertEquals("[{\"respCode\":\"0000\",\"respDesc\":\"成功\"}]", reported.toString());
		// The confirm screen's 129 is handed to the chooser, which passes it on as its own result.
		shadowOf(chooser).receiveResult(confirm.getIntent(), 129, null);
		assertEquals(129, shadowOf(chooser).getResultCode());
	}

	@Test
	public void partnerAppsOrderPaidFromTheAccountIsReportedSigned() {
		loggedIn(PHONE);
		PayInfo partner = order("0009000009", "0009000009", "拿铁两杯", "3600"); // as a partner app opens SCAN0001
		partner.setBranchType(2);
		partner.setsParams(new SchemePayParams());
		partner.getsParams().setOrderId("SCAN0001");
		partner.getsParams().setNotifyUrl("http://127.0.0.1/notify");
		partner.getsParams().setNotifyServer("http://127.0.0.1/return");
		// The params value t12 must come back unchanged in the notice URL.
		partner.getsParams().setParams("t12");
		CommonPayConfirmActivity confirm = confirm(chooser(partner), R.id.rd_account);
		requestCode(confirm);
		((EditText) confirm.findViewById(R.id.et_validate_code)).setText((String) row("smsCodes", PHONE).get("code"));
		((EditText) confirm.findViewById(R.id.et_acc_pay_pwd)).setText("123456");
		confirm.findViewById(R.id.btn_account_pay).performClick();
		// The confirm screen sets result 133 once the partner's notice URL is ready.
		waitFor("the partner's notice", () -> shadowOf(confirm).getResultCode() == 133);
		String url = shadowOf(confirm).getResultIntent().getStringExtra("url");
		// Everything after "&sign=" (6 characters) is the sign.
		String sign = url.substring(url.indexOf("&sign=") + 6);
		assertTrue(url, url.endsWith("&status=success&params=t12&sign=" + sign));
		// The sign is replaced by a fixed string and the URL decoded; re-encoding that and
		// digesting it must give the sign back.
		String keyed = URLDecoder.decode(url.replace(sign, "a9baef79650c46e37ef4d8d7a331ca5c"), StandardCharsets.UTF_8); // as the gateway checks a sign
		assertEquals(CryptoUtils.getInstance().EncodeDigest(URLEncoder.encode(keyed, StandardCharsets.UTF_8).getBytes()), sign);
	}

	@Test
	public void prepaidCardRefusesAWrongCodeThenPays() {
		loggedIn(PHONE);
		CommonPayConfirmActivity confirm = confirm(chooser(order("0001000002", "0000000001", "福店", "30.00")), R.id.rd_prepay_card);
		requestCode(confirm);
		String issued = (String) row("smsCodes", PHONE).get("code");
		((EditText) confirm.findViewById(R.id.et_acc_pay_pwd)).setText("123456");
		((EditText) confirm.findViewById(R.id.et_validate_code)).setText(issued.equals("1000") ? "1001" : "1000");
		confirm.findViewById(R.id.btn_account_pay).performClick();
		waitForToast("短信验证码错误");
		// The refused attempt leaves the member card's 20000 unchanged.
		assertEquals("20000", ((JSONObject) account(PHONE).get("memberCard")).get("balance"));
		((EditText) confirm.findViewById(R.id.et_validate_code)).setText(issued);
		confirm.findViewById(R.id.btn_account_pay).performClick();
		alert(confirm.getString(R.string.msg_success_pay));
		// 20000 less the 30.00 order (3000) leaves 17000.
		assertEquals("17000", ((JSONObject) account(PHONE).get("memberCard")).get("balance"));
	}
}

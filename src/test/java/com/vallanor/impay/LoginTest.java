/*
 * Sends login and find-password requests to the test gateway and checks the screen's response to
 * each outcome. These are a refused password, a number too short to send, the authFlag looked up
 * for a known or unknown number, and an unreachable gateway. The last test makes the side replies
 * that follow a login unreadable or refused and checks the defaults that are stored instead.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.vallanor.impay.activity.FindPasswordActivity;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.kaidianbao.R;

import gateway.Gateway;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void wrongPasswordShowsTheGatewayMessageAndStays() throws Exception {
		LoginActivity login = typeIn("13800000001", "000000");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("登录密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void shortPhoneNumberIsRefusedBeforeSending() throws Exception {
		LoginActivity login = typeIn("1380000", "123456");
		login.findViewById(R.id.btn_login).performClick();
		// Refused locally, so the toast is already there without waiting.
		assertEquals(login.getString(R.string.hint_phone_number_length_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPasswordOpensWithTheAccountsAuthFlag() throws Exception {
		LoginActivity login = typeIn("13800000002", "");
		login.findViewById(R.id.tv_find_password).performClick();
		// The authFlag extra is the account's flag from the gateway, or "" when the number is
		// unknown.
		assertEquals("0", opened(login, FindPasswordActivity.class).getStringExtra("authFlag"));
	}

	@Test
	public void findPasswordForAnUnknownNumberOpensWithAnEmptyAuthFlag() throws Exception {
		LoginActivity login = typeIn("13800000009", "");
		login.findViewById(R.id.tv_find_password).performClick();
		assertEquals("", opened(login, FindPasswordActivity.class).getStringExtra("authFlag"));
	}

	@Test
	public void findPasswordWithoutTheGatewaySaysSoAndClosesTheDialog() throws Exception {
		LoginActivity login = typeIn("13800000002", "");
		// Nothing listens on port 1 of the loopback address, so the lookup fails. The toast shows
		// and the loading dialog is closed.
		Constants.GATEWAY_URL = "http://127.0.0.1:1/unifiedAction.do";
		login.findViewById(R.id.tv_find_password).performClick();
		waitForToast(login.getString(R.string.msg_error_net_failed));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreadableWeChatStatesAndAFailedNoticeStillLogIn() throws Exception {
		// Replaces the handlers for the two WeChat queries with data that is not JSON, and makes
		// the notice query fail with a refusal.
		gateway.on("WXBundStatus", (req, rsp) -> rsp.put("JSONData", "busy"));
		gateway.on("WXShowinfoWechatUser", (req, rsp) -> rsp.put("JSONData", "busy"));
		gateway.on("GetPublicNotice", (req, rsp) -> {
			throw new Gateway.Refusal("0098", "busy");
		});
		// An earlier login's notice reply is not taken for this one.
		settings().edit().putString("notice_data", "{\"noticeCode\":\"7\"}").commit();
		logIn(VERIFIED, "123456");
		// Unreadable WeChat replies leave "1" for both codes, and the refused notice query stores
		// "0" for this account.
		assertEquals("1", settings().getString("wx_agents_code", ""));
		assertEquals("1", settings().getString("wx_user_code", ""));
		assertEquals("0", settings().getString("notice_code" + VERIFIED, ""));
	}
}

package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.vallanor.impay.activity.FindPasswordActivity;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.ui.kaidianbao.R;

import org.junit.Test;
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
		assertEquals(login.getString(R.string.hint_phone_number_length_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPasswordOpensWithTheAccountsAuthFlag() throws Exception {
		LoginActivity login = typeIn("13800000002", "");
		login.findViewById(R.id.tv_find_password).performClick();
		assertEquals("0", opened(login, FindPasswordActivity.class).getStringExtra("authFlag"));
	}

	@Test
	public void findPasswordForAnUnknownNumberOpensWithAnEmptyAuthFlag() throws Exception {
		LoginActivity login = typeIn("13800000009", "");
		login.findViewById(R.id.tv_find_password).performClick();
		assertEquals("", opened(login, FindPasswordActivity.class).getStringExtra("authFlag"));
	}
}

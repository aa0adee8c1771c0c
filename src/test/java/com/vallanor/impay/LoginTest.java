package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.vallanor.impay.activity.FindPasswordActivity;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.ui.kaidianbao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private LoginActivity typeIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_phonenum)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		return login;
	}

	@Test
	public void wrongPasswordShowsTheGatewayMessageAndStays() throws Exception {
		LoginActivity login = typeIn("13800000001", "000000");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the refusal", () -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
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
		Intent next = nextStarted(login);
		assertEquals(FindPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("authFlag"));
	}
}

/*
 * onCreate reads the scanned text from the scan_info extra once and keeps the extracted code in a
 * field. Confirm sends that code through BaseActivity's startAction queue. Only a successful reply
 * reaches handleResult; a failure leaves the screen open and is shown by BaseActivity's onError.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ScanLoginUtil;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 扫码登录授权：显示扫到的登录码，确认后为当前账户授权该码（ScanLoginAuthorize），成功后以结果 100 关闭，
 * 扫码界面随之关闭；取消则直接关闭
 */
public class AuthorizeActivity extends BaseActivity {

	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorize);
		initTitle(R.string.title_authorize);
		code = ScanLoginUtil.getCode(getIntent().getStringExtra("scan_info"));
		((TextView) findViewById(R.id.tv_scan_code)).setText(code);
		findViewById(R.id.btn_confirm).setOnClickListener(listener_v);
		findViewById(R.id.btn_cancel).setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			payInfo.setDoAction("ScanLoginAuthorize");
			// The account is identified by the phone number saved at binding; if none is stored,
			// an empty string is sent.
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("scanCode", code);
			startAction(getResources().getString(R.string.msg_wait_to_authorize), false);
		} else if (v.getId() == R.id.btn_cancel) {
			finish();
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		setResult(100);
		finish();
	}
}

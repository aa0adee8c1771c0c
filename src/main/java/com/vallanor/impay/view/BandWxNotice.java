package com.vallanor.impay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.ui.kaidianbao.R;

/**
 * 提示绑定微信公众号的对话框
 */
public class BandWxNotice extends Dialog {

	public TextView tv_band_cancle;
	public TextView tv_band_now;

	public BandWxNotice(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_band_wx_notice);
		tv_band_cancle = (TextView) findViewById(R.id.tv_band_cancle);
		tv_band_now = (TextView) findViewById(R.id.tv_band_now);
	}
}

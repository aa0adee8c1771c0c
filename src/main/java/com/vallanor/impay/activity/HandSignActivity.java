/*
 * Collects a finger-drawn signature into a bitmap that is created on the first drag at the size of
 * the view. Confirm sends that bitmap with the payment fields through BaseActivity's startAction.
 * Clear drops the bitmap, so the confirm check then sees no signature. A successful reply forwards
 * the receipt to any outside caller before the screen closes.
 */
package com.vallanor.impay.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.MoneyEncoder;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;

/**
 * 签名确认：CommonPayConfirmActivity 以请求 0 打开（extras payInfo、cardPassword、deviceType），持卡人签名后
 * 发送 JFPalCardPay 并附签名图片（signPic，Base64 PNG）。成功以结果 128 关闭，返回键以 132 关闭。
 */
public class HandSignActivity extends BaseActivity {

	private ImageView iv_sign;
	/** 签名图片，未签名时为 null */
	private Bitmap sign;
	private final Paint pen = new Paint();
	/**
	 * The last touch point; each move draws a segment from here to the new point.
	 */
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_sign);
		initTitle(R.string.title_hand_sign);
		// Replaces the PayInfo that BaseActivity created with the one passed in, so startAction
		// sends this payment's data.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		pen.setStrokeWidth(6);
		iv_sign = (ImageView) findViewById(R.id.iv_sign);
		iv_sign.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_MOVE) {
					// Created only on the first move, when the view has been laid out and its size
					// is known; a zero size would make createBitmap throw.
					if (sign == null) {
						sign = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
						iv_sign.setImageBitmap(sign);
					}
					new Canvas(sign).drawLine(lastX, lastY, e.getX(), e.getY(), pen);
					iv_sign.invalidate();
				}
				// Updated on every event, DOWN included, so a new stroke starts under the finger
				// instead of joining the previous one.
				lastX = e.getX();
				lastY = e.getY();
				return true;
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(listener_v);
		findViewById(R.id.btn_confirm).setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.btn_clear) {
			// Dropping the bitmap lets the next drag start a blank one at the current view size.
			sign = null;
			iv_sign.setImageBitmap(null);
		} else if (v.getId() == R.id.btn_confirm) {
			if (sign == null) {
				toast(R.string.hint_sign_first);
				return;
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			sign.compress(Bitmap.CompressFormat.PNG, 100, png);
			String cardPassword = getIntent().getStringExtra("cardPassword");
			payInfo.setDoAction("JFPalCardPay");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("cardInfo", payInfo.getCardNum());
			// The cardPassword extra wins when present; otherwise the value stored on the passed
			// PayInfo is used.
			AddHashMap("cardPassword", cardPassword != null ? cardPassword : payInfo.getCardPwd());
			AddHashMap("merchantId", payInfo.getMerchantId());
			AddHashMap("productId", payInfo.getProductId());
			AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
			AddHashMap("orderId", payInfo.getOrderId());
			// NO_WRAP keeps the Base64 text on one line inside the request field.
			AddHashMap("signPic", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
			startAction(getResources().getString(R.string.msg_wait_to_pay), false);
		} else {
			// Any other click, the title's back button included, reports 132 before the base class
			// handles it.
			setResult(132);
			super.onHandleClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(132);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// The receipt reaches an outside caller, if there is one, before the screen closes with
		// 128.
		sendPrintInfoToScheme(xmlData.getPrintInfo());
		setResult(128);
		finish();
	}
}

/*
 * Drives ScanActivity under Robolectric with a shadow camera. scan builds the screen and fires
 * surfaceCreated on its preview surface, which opens the camera, and show encodes text with ZXing
 * into one NV21 preview frame handed to the camera's preview callback. Each test then checks where
 * the decoded text leads: the pay chooser, a gateway toast, sign-in authorization, a barcode
 * result, or the torch. leaveScreen pauses the controller after each test to release the camera
 * that CameraManager holds.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.vallanor.impay.activity.AuthorizeActivity;
import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scan.CameraManager;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.kaidianbao.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends AppTest {
	private ActivityController<ScanActivity> controller;

	@After
	public void leaveScreen() {
		if (controller != null) controller.pause(); // releases the camera, as leaving the screen does
	}

	/** Opens the scan screen with the type extra; its preview surface comes up, which opens the camera. */
	private ScanActivity scan(String type) {
		controller = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("type", type)).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) controller.get().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks cannot disturb the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return controller.get();
	}

	private static Camera camera() {
		// Reads CameraManager's private camera field by reflection, since the frame and flash
		// checks need the camera itself.
		return ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	private static void show(String text) throws Exception {
		show(text, BarcodeFormat.QR_CODE, false);
	}

	/**
	 * Holds a code of the text before the camera: one NV21 preview frame of it, drawn as the sideways frame comes,
	 * or level on the portrait screen (which shows the frame turned 90° clockwise).
	 */
	private static void show(String text, BarcodeFormat format, boolean level) throws Exception {
		Camera.Size size = camera().getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// When level, the code's width and height are swapped so that it lies across the sideways
		// frame.
		BitMatrix code = new MultiFormatWriter().encode(text, format, level ? h : w, level ? w : h);
		// NV21 holds w*h luma bytes followed by w*h/2 chroma bytes; 640x480 gives 307200 + 153600
		// = 460800. Filling with 128 leaves the chroma neutral.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules get luma 16 and light ones 235. When level, frame pixel (x, y)
				// takes code point (h-1-y, x), so frame row 0 holds the code's rightmost column
				// and a 90° clockwise turn shows the code upright.
				frame[y * w + x] = (level ? code.get(h - 1 - y, x) : code.get(x, y)) ? (byte) 16 : (byte) 235;
			}
		}
		shadowOf(camera()).invokePreviewCallback(frame);
	}

	@Test
	public void paymentCodeOpensTheOrderForPayment() throws Exception {
		loggedIn(VERIFIED);
		ScanActivity scan = scan("MainMenuActivity");
		show("SCAN0001");
		// The payment code is looked up at the gateway, and the chooser receives a branch-type-3
		// order filled from the reply.
		PayInfo pay = (PayInfo) opened(scan, CommonPayMethodActivity.class).getSerializableExtra("payInfo");
		assertEquals(3, pay.getBranchType());
		assertEquals("0009000009", pay.getMerchantId());
		assertEquals("SCAN0001", pay.getsParams().getOrderId());
		assertEquals("http://127.0.0.1/return", pay.getsParams().getNotifyServer());
		assertEquals("拿铁两杯", pay.getProductType());
		assertEquals("3600", pay.getTransactAmount());
		assertEquals("8800010001", pay.getOrderDesc());
		assertEquals("0009000009", pay.getProductId());
		assertEquals("13800000001", pay.getPhoneNum());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void unknownOrderShowsTheGatewayMessage() throws Exception {
		loggedIn(VERIFIED);
		ScanActivity scan = scan("MainMenuActivity");
		show("SCAN9999");
		waitForToast("订单不存在:SCAN9999");
		// An unknown order only toasts and starts no screen.
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	@Test
	public void signInCodeIsAuthorizedOnceAndClosesTheScan() throws Exception {
		loggedIn(VERIFIED);
		ScanActivity scan = scan("MainMenuActivity");
		show("ScanLogin:ZZ-000123");
		Intent next = opened(scan, AuthorizeActivity.class);
		AuthorizeActivity authorize = start(AuthorizeActivity.class, next);
		assertEquals("ZZ-000123", text(authorize, R.id.tv_scan_code));
		authorize.findViewById(R.id.btn_confirm).performClick();
		waitFor("the authorization", authorize::isFinishing);
		// The gateway records the signing-in phone against the code.
		assertEquals(VERIFIED, gateway.table("scanLogins").get("ZZ-000123"));
		assertEquals(100, shadowOf(authorize).getResultCode());
		// Result 100 is handed back by hand and must close the scan.
		shadowOf(scan).receiveResult(next, 100, null);
		assertTrue(scan.isFinishing());

		AuthorizeActivity again = start(AuthorizeActivity.class, next);
		again.findViewById(R.id.btn_confirm).performClick();
		waitForToast("该二维码已授权");
		// A second authorization of the same code is refused with a toast and the screen stays
		// open until cancel, which returns RESULT_CANCELED.
		assertFalse(again.isFinishing());
		again.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertTrue(again.isFinishing());
	}

	@Test
	public void signInScanOpensTheAuthorization() throws Exception {
		loggedIn(VERIFIED);
		ScanActivity scan = scan("scanLoginKey");
		show("ScanLogin:ZZ-000124");
		assertEquals("ScanLogin:ZZ-000124", opened(scan, AuthorizeActivity.class).getStringExtra("scan_info"));
	}

	@Test
	public void publicUtilityGetsTheBarcodeBack() throws Exception {
		ScanActivity scan = scan("PublicUtility");
		// EAN_13, drawn level, checks the portrait turn in show.
		show("6901234567892", BarcodeFormat.EAN_13, true);
		waitFor("the result", scan::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("6901234567892", shadowOf(scan).getResultIntent().getStringExtra("barcode"));
	}

	@Test
	public void lightTogglesTheTorchAndBackLeaves() throws Exception {
		ScanActivity scan = scan("MainMenuActivity");
		Camera.Parameters parameters = camera().getParameters();
		// Declaring torch as supported lets the light button switch the flash mode.
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		scan.findViewById(R.id.btn_scan_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.btn_scan_lighton,
				shadowOf(scan.findViewById(R.id.btn_scan_light).getBackground()).getCreatedFromResId());
		scan.findViewById(R.id.btn_scan_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
		scan.findViewById(R.id.btn_scan_back).performClick();
		assertTrue(scan.isFinishing());
	}
}

package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return controller.get();
	}

	private static Camera camera() {
		return ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	/** Holds a QR code of the text before the camera: one NV21 preview frame of it. */
	private static void show(String text) throws Exception {
		Camera.Size size = camera().getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = code.get(x, y) ? (byte) 16 : (byte) 235;
			}
		}
		shadowOf(camera()).invokePreviewCallback(frame);
	}

	@Test
	public void paymentCodeOpensTheOrderForPayment() throws Exception {
		loggedIn(VERIFIED);
		ScanActivity scan = scan("MainMenuActivity");
		show("SCAN0001");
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
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	@Test
	public void signInCodeOpensAuthorizeAndItsResultClosesTheScan() throws Exception {
		ScanActivity scan = scan("MainMenuActivity");
		show("scanlogin:3f2a9c");
		Intent next = opened(scan, AuthorizeActivity.class);
		assertEquals("scanlogin:3f2a9c", next.getStringExtra("scan_info"));
		shadowOf(scan).receiveResult(next, 100, null);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void publicUtilityGetsTheBarcodeBack() throws Exception {
		ScanActivity scan = scan("PublicUtility");
		show("6901234567892");
		waitFor("the result", scan::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("6901234567892", shadowOf(scan).getResultIntent().getStringExtra("barcode"));
	}

	@Test
	public void lightTogglesTheTorchAndBackLeaves() throws Exception {
		ScanActivity scan = scan("MainMenuActivity");
		Camera.Parameters parameters = camera().getParameters();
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

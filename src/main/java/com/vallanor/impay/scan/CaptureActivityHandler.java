/*
 * Runs the scan loop between the UI thread and a decode thread. The constructor starts the thread,
 * turns preview on and requests one frame. A miss comes back as DECODE_FAILED, which requests the
 * next frame. A hit goes to ScanActivity.handleDecode and ends the loop, since no new frame is
 * requested. quitSynchronously stops everything and drops pending replies.
 */
package com.vallanor.impay.scan;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码流程：预览帧交给解码线程，成功则回调 ScanActivity.handleDecode，失败则取下一帧
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * DECODE goes to the decode thread; the other two codes come back to this handler on its own
	 * thread.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final ScanActivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	/** 竖屏时预览被 CameraManager 顺时针转了 90°，解码前把帧转成屏幕方向 */
	private final boolean portrait;
	private boolean done;

	public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), decodeFormats, characterSet);
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DECODE_SUCCEEDED:
			activity.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			break;
		default:
			break;
		}
	}

	public void quitSynchronously() {
		done = true;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits until the decode thread finishes any frame in progress, so no decode runs
			// after this returns.
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Drops replies posted before the thread stopped, so neither handleDecode nor a new frame
		// request follows a quit.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/** 解码线程上的 handler */
	private final class DecodeHandler extends Handler {

		private final MultiFormatReader multiFormatReader = new MultiFormatReader();

		DecodeHandler(Looper looper, Vector<BarcodeFormat> decodeFormats, String characterSet) {
			super(looper);
			Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
			// A null or empty format list leaves ZXing's default formats in effect.
			if (decodeFormats != null && !decodeFormats.isEmpty()) {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			}
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == DECODE) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		}

		private void decode(byte[] data, int width, int height) {
			// The luminance plane alone needs width*height bytes; e.g. a 640x480 frame needs at
			// least 307200.
			if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
				sendEmptyMessageToCapture(DECODE_FAILED);
				return;
			}
			if (portrait) {
				byte[] rotated = new byte[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Rotates the luminance plane 90° clockwise: pixel (x, y) lands at row x,
						// column height-1-y. In a 3x2 frame, (0,0) goes to index 0*2+1 = 1, and
						// width and height then swap.
						rotated[x * height + height - 1 - y] = data[y * width + x];
					}
				}
				data = rotated;
				int w = width;
				width = height;
				height = w;
			}
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			Result rawResult = null;
			try {
				rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// 本帧未识别
			} finally {
				// Runs after every attempt, hit or miss, so the next frame starts from a fresh
				// reader state.
				multiFormatReader.reset();
			}
			if (rawResult == null) {
				sendEmptyMessageToCapture(DECODE_FAILED);
				return;
			}
			CaptureActivityHandler.this.obtainMessage(DECODE_SUCCEEDED, rawResult).sendToTarget();
		}

		private void sendEmptyMessageToCapture(int what) {
			// Once quitSynchronously sets done, failures are no longer posted, so no new frame
			// gets requested.
			if (!done) {
				CaptureActivityHandler.this.sendEmptyMessage(what);
			}
		}
	}
}

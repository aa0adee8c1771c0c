/*
 * Runs every reader operation as a Job on one worker thread. start() interrupts whatever job is
 * running before it launches the next one, and a finishing job clears the worker field only if
 * that field still points to its own thread. The connect methods turn reader.connect codes into
 * listener callbacks. Every asynchronous startCSwiper overload turns its random input into a hex
 * string and goes through startRead, and failed reads go through report. startCSwiperEx instead
 * blocks the caller's thread, but it registers that thread as the worker so stopCSwiper can
 * interrupt it.
 */
package com.vallanor.impay.cswiper;

import com.anfu.anf01.lib.jifu.CTransType;
import com.dspread.xpos.QPOSService;
import com.itron.android.ftf.SimulatedReader;
import com.itron.android.ftf.Util;
import com.itron.protol.android.TransactionInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.LogUtil;

/**
 * 刷卡器适配器基类。各型号刷卡器只在设备类型和构造参数上不同，连接、刷卡、取密码等都在这里，
 * 由设备（SimulatedReader）完成。连接和异步刷卡在工作线程上进行，结果通过 CSwiperStateListener 回调。
 * 卡数据：encTracks 为二磁道的十六进制形式（'=' 记作 'D'，奇数位补 'F'），formatID 与 startCSwiperEx 的返回值相同。
 */
public abstract class CSwiperAdapter {

	/**
	 * Simple name of the concrete subclass, e.g. "CBJ2Swiper". It serves as the log tag and as the
	 * worker thread's name.
	 */
	protected String TAG = getClass().getSimpleName();

	protected CSwiperStateListener listener;

	/**
	 * Each adapter owns its own reader. Every connect, read, PIN, presence and write-back call
	 * goes through it.
	 */
	protected SimulatedReader reader = new SimulatedReader();

	// 当前工作线程（连接、刷卡或IC回写），null 表示空闲
	private Thread worker;

	// 本次刷卡的随机数（十六进制）
	private String randomNumber = "";

	/**
	 * Last amount set by a setAmount overload, the six-argument startCSwiper or startCSwiperEx.
	 * startRead writes it into its log line.
	 */
	private String amount = "";

	/**
	 * Gate for writeBackIC. It is false by default, so write-back does nothing until
	 * setNeedWriteBackIC(true) is called.
	 */
	private boolean needWriteBackIC = false;

	/**
	 * Fixed per subclass, or supplied by the caller for the CItron classes. It is passed to
	 * reader.connect and checked by startCSwiper(String, String).
	 */
	private int deviceType;

	protected CSwiperAdapter(CSwiperStateListener listener, int deviceType) {
		this.listener = listener;
		this.deviceType = deviceType;
	}

	/** 刷卡器类型 */
	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * Base for worker tasks. work may block and throw InterruptedException when stopCSwiper
	 * interrupts it, and run treats that as a normal stop.
	 */
	private abstract class Job implements Runnable {

		abstract void work() throws InterruptedException;

		@Override
		public void run() {
			try {
				work();
			} catch (InterruptedException e) {
				LogUtil.printInfo(TAG, "stopped");
			} finally {
				// The identity check stops an old job that is just finishing from clearing the
				// field after a newer job has replaced it.
				synchronized (CSwiperAdapter.this) {
					if (worker == Thread.currentThread()) {
						worker = null;
					}
				}
			}
		}
	}

	/**
	 * The previous thread is interrupted, not joined, so it may still be unwinding when the new
	 * job begins.
	 */
	private synchronized void start(Job job) {
		stopCSwiper();
		worker = new Thread(job, TAG);
		worker.start();
	}

	/** 停止当前的连接或刷卡，不回调 */
	public synchronized void stopCSwiper() {
		// No listener callback is made. An interrupted read that still returns a code is also
		// silenced by the interrupt check in startRead.
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	/**
	 * resetCSwiper, releaseCSwiper and disconnectBT each only stop the current job.
	 */
	public void resetCSwiper() {
		stopCSwiper();
	}

	public void releaseCSwiper() {
		stopCSwiper();
	}

	public void disconnectBT() {
		stopCSwiper();
	}

	public boolean isDevicePresent() {
		return reader.isPresent();
	}

	public void setDetectDeviceChange(boolean detect) {
		LogUtil.printInfo(TAG, "detect device change: " + detect);
	}

	public void setNeedWriteBackIC(boolean need) {
		needWriteBackIC = need;
	}

	/** 键盘上输入的密码 */
	public String getPin() {
		return reader.getPin();
	}

	/** 音频刷卡器：检测设备 */
	public void connectCSwiper() {
		// Callback order is onDetectStart, then one of: onGetKsnCompleted with the KSN on OK,
		// onDetecteError on WRONG_DEVICE, or onNoDeviceDetected for any other code.
		start(new Job() {
			void work() throws InterruptedException {
				listener.onDetectStart();
				int r = reader.connect(getDeviceType());
				if (r == SimulatedReader.OK) {
					listener.onGetKsnCompleted(reader.getKsn());
				} else if (r == SimulatedReader.WRONG_DEVICE) {
					listener.onDetecteError();
				} else {
					listener.onNoDeviceDetected();
				}
			}
		});
	}

	/** 蓝牙刷卡器：连接指定地址，结果异步回调 */
	public boolean connectBlueToothCSwiper(String mac) {
		LogUtil.printInfo(TAG, "connect " + mac);
		// Connects by device type. The result arrives as onBluetoothBounding followed by either
		// onBluetoothBounded plus onDetected, or onDetecteError for any non-OK code.
		start(new Job() {
			void work() throws InterruptedException {
				listener.onBluetoothBounding();
				if (reader.connect(getDeviceType()) == SimulatedReader.OK) {
					listener.onBluetoothBounded();
					listener.onDetected();
				} else {
					listener.onDetecteError();
				}
			}
		});
		// Always true, because the attempt has only been started. Failures come through the
		// listener.
		return true;
	}

	/**
	 * Like the three overloads below, this keeps only the amount string, exactly as given.
	 */
	public void setAmount(String amount, String amountKind, String currency, QPOSService.TransactionType type) {
		this.amount = amount;
	}

	public void setAmount(String amount, String amountKind, String currency, int type) {
		this.amount = amount;
	}

	public void setAmountForSZ(String amount, String amountKind, String currency, CTransType type) {
		this.amount = amount;
	}

	public void setAmountForDL(String amount, String amountKind, String currency,
			com.dynamicode.p27.lib.jifu.CTransType type) {
		this.amount = amount;
	}

	/**
	 * Shared path for all asynchronous reads. It records the hex random number for
	 * onDecodeCompleted, then replaces any running job with the read.
	 */
	private void startRead(String random) {
		randomNumber = random;
		LogUtil.printInfo(TAG, "start read, amount=" + amount + " random=" + random);
		start(new Job() {
			void work() throws InterruptedException {
				listener.onWaitingForCardSwipe();
				int r = reader.read();
				// If a stop lands while read is returning, the interrupt flag is left set.
				// Returning here keeps a cancelled read from reporting any result.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				if (r == SimulatedReader.OK) {
					listener.onCardSwipeDetected();
					if (reader.isIc()) {
						listener.onDetectIcc();
					}
					listener.onDecodingStart();
					String tracks = reader.getTrack2Hex();
					// formatID and encTracks both carry the track-2 hex, and the track-1 and
					// track-3 lengths are 0. track2Length counts raw track-2 characters, so a
					// 37-character track gives 37 even though its hex form is padded to 38.
					// cardType is 1 for IC and 0 otherwise, and cardMAC is empty.
					listener.onDecodeCompleted(tracks, reader.getKsn(), tracks, 0, reader.getTrack2().length(), 0,
							randomNumber, reader.getMaskedPan(), reader.getExpiryDate(), reader.getCardHolderName(),
							reader.isIc() ? 1 : 0, "", reader.getIcData(), reader.isIc(), reader.getBrushWay());
				} else {
					report(r);
				}
			}
		});
	}

	/**
	 * Maps a failed read code to exactly one callback. TIMEOUT, DECODE_ERROR and CANCELLED have
	 * their own callbacks; every other code is reported as onNoDeviceDetected.
	 */
	private void report(int r) {
		if (r == SimulatedReader.TIMEOUT) {
			listener.onTimeout();
		} else if (r == SimulatedReader.DECODE_ERROR) {
			listener.onDecodeError();
		} else if (r == SimulatedReader.CANCELLED) {
			listener.onTradeCancel();
		} else {
			listener.onNoDeviceDetected();
		}
	}

	/**
	 * random must be non-null, since its length is read before conversion to hex.
	 */
	public void startCSwiper(int mode, byte[] random, byte[] extra, int timeoutSec) {
		startRead(Util.BinToHex(random, 0, random.length));
	}

	public void startCSwiper(String first, String second) {
		// 8198 传 (流水号, 订单号)，其他类型传 (订单号, 随机数)
		startRead(getDeviceType() == 8198 ? first : second);
	}

	/**
	 * randomHex is passed on unchanged as the random number that is echoed in onDecodeCompleted.
	 */
	public void startCSwiper(String orderIdHex, String randomHex, PayInfo payInfo) {
		startRead(randomHex);
	}

	/**
	 * The only asynchronous read entry that also sets the amount. random must be non-null.
	 */
	public void startCSwiper(int functionFlags, byte[] random, String amount, byte[] orderId, int timeoutSec,
			TransactionInfo info) {
		this.amount = amount;
		startRead(Util.BinToHex(random, 0, random.length));
	}

	/** 在刷卡器上输入密码；模拟设备的密码已预设（见 getPin），不另回调 */
	public void startCSwiper(String terminalTime, String transLogNo, String orderId, int mode, int timeoutSec) {
		LogUtil.printInfo(TAG, "pin entry " + terminalTime + " " + transLogNo + " " + orderId);
	}

	/** 同步刷卡：阻塞到读卡结束，返回二磁道数据；失败时回调并返回空串 */
	public String startCSwiperEx(byte[] random, byte[] orderId, String amount) {
		// Makes the calling thread the worker, so a concurrent stopCSwiper interrupts this
		// blocking read. Any job already running is stopped first.
		synchronized (this) {
			stopCSwiper();
			worker = Thread.currentThread();
		}
		this.amount = amount;
		try {
			int r = reader.read();
			// Success returns the track-2 hex with no callbacks. Failure calls report and then
			// returns the empty string. An interruption also returns the empty string, with no
			// callback.
			if (r == SimulatedReader.OK) {
				return reader.getTrack2Hex();
			}
			report(r);
		} catch (InterruptedException e) {
			LogUtil.printInfo(TAG, "stopped");
		} finally {
			synchronized (this) {
				if (worker == Thread.currentThread()) {
					worker = null;
				}
			}
		}
		return "";
	}

	/** 打印签购单（带打印机的刷卡器） */
	public void printData(String data) {
		LogUtil.printInfo(TAG, "print " + data);
	}

	/** IC卡回写发卡行脚本（十六进制），结果经 onICResponse 回调；未插IC卡时不做 */
	public void writeBackIC(String script) {
		// Without setNeedWriteBackIC(true), the call returns silently and onICResponse never
		// fires.
		if (!needWriteBackIC) {
			return;
		}
		// A null script is treated as the empty string before hex decoding.
		final byte[] data = Util.HexToBin(script == null ? "" : script);
		// Runs as a normal job, so it stops any read still in progress. The listener receives the
		// reader's result code, the bytes sent and an empty response array.
		start(new Job() {
			void work() throws InterruptedException {
				listener.onICResponse(reader.writeBackIC(data), data, new byte[0]);
			}
		});
	}
}

package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.receiver.ISmsReceiver;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.itron.android.ftf.Util;

 @SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements
		ISmsReceiver {

	private Thread waitThread = null;

	private boolean isRunningWait = false;

	private int deviceType = 0;

	private static enum POS_TYPE {
		BLUETOOTH, AUDIO, UART
	}

	private String cardIdStr = "";

	private boolean detectedIcc = false;

	public static CSwiperAdapter adapter = null;

	int swiperType;

	private boolean isBlueToothSwiper = true;

	/**
	 * 刷卡器监听类
	 *
	 */
	class CSwiperStateListener implements com.vallanor.impay.cswiper.CSwiperStateListener {

		/**
		 * 检测到刷卡
		 */
		@Override
		public void onCardSwipeDetected() {
		}

		/**
		 * 解码错误
		 */
		@Override
		public void onDecodeError() {
			LogUtil.printInfo("onDecodeError++++++++++++++");

			updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误")); // 最终是失败的
			adapter.stopCSwiper();
		}

		@Override
		public void onInterrupted() {
			updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误")); // 最终是失败的
		}

		/**
		 * 没有检测到设备
		 */
		@Override
		public void onNoDeviceDetected() {
		}

		/**
		 * 连接刷卡设备超时
		 */
		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeout");
			updateUI.sendMessage(updateUI.obtainMessage(113, "操作超时"));
		}

		/**
		 * 解码开始
		 */
		@Override
		public void onDecodingStart() {
			LogUtil.printInfo("onDecodingStart");
		}

		/**
		 * 等待交互（刷卡）
		 */
		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("onWaitingForCardSwipe");

			updateUI.sendMessage(updateUI.obtainMessage(404, ""));
		}

		/**
		 * 等待检测到刷卡设备
		 */
		@Override
		public void onWaitingForDevice() {
			LogUtil.printInfo("onWaitingForDevice");
		}

		/**
		 * 插入刷卡设备
		 */
		@Override
		public void onDevicePlugged() {
			LogUtil.printInfo("onDevicePlugged");
		}

		/**
		 * 拔出刷卡设备
		 */
		@Override
		public void onDeviceUnplugged() {
			LogUtil.printError("设备拔出");
			LogUtil.printInfo("onDeviceUnplugged");
			detectedIcc = false;
			if (adapter != null) {
				adapter.setNeedWriteBackIC(false);
			}
			if (swiperType != 0x2011 && swiperType != 0x2019){
				disconnectSwiper();
				showUnplungin();
			}
		}

		/**
		 * 解码完成
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, int cardType,
				String cardMAC, String icData, boolean isIc, String handBrushWay) {

			LogUtil.printError("expiryDate-->", expiryDate);
			LogUtil.printError("maskedPAN-->", maskedPAN);
			LogUtil.printInfo("cardType=" + cardType);

				 if (!(expiryDate.matches("^[0-9]*$")) && !(expiryDate.equals(""))) {
				// 如果有效期非数字，则说明刷卡错误
				
				updateUI.sendMessage(updateUI.obtainMessage(117, null));

			} else {

				LogUtil.printError("刷卡成功111");

				// 打印log日志
				LogUtil.printInfo("printInfo");
				LogUtil.printInfo("adapter ksn=" + ksn);
				LogUtil.printInfo("adapter encTracks=" + encTracks);
				LogUtil.printInfo("adapter track1Length=" + Integer.toString(track1Length));
				LogUtil.printInfo("adapter track2Length=" + Integer.toString(track2Length));
				LogUtil.printInfo("track3Length=" + Integer.toString(track3Length));
				LogUtil.printInfo("randomNumber=" + randomNumber);
				LogUtil.printInfo("maskedPAN=" + maskedPAN);
				LogUtil.printInfo("expiryDate=" + expiryDate);
				LogUtil.printInfo("cardHolderName=" + cardHolderName);
				LogUtil.printInfo("cardType=" + cardType);
				LogUtil.printInfo("cardMAC=" + cardMAC);
				LogUtil.printInfo("Card_terserilNo=" + ksn);
				LogUtil.printInfo("formatID=" + formatID);
				LogUtil.printInfo("icData=" + icData);

				if (org.apache.commons.lang.StringUtils.isBlank(icData)) {
					detectedIcc = false ;
					adapter.setNeedWriteBackIC(detectedIcc);
				}else{
					detectedIcc = true;
				}

				LogUtil.printError("Comm->onDecodeCompleted:pinblock");

				cardIdStr = maskedPAN;

				if (deviceType == 0 || deviceType == 0x2001 || deviceType == 0x2009
						|| deviceType == 0x2008 || deviceType == 0x2006
						|| deviceType == 0x2011 || deviceType == 0x2007
						|| deviceType == 0x2010 || deviceType == 0x2012
						|| deviceType == 0x2018 || deviceType == 0x2022
						|| deviceType == 0x2024 || deviceType == 0x2014
						|| deviceType == 0x2015 || deviceType == 0x2016
						|| deviceType == 0x2017 || deviceType == 0x2019
						|| deviceType == 0x2020 || deviceType == 0x2025
						|| deviceType == 0x2021 || deviceType == 0x2023
						) {
					if (!detectedIcc) {
						LogUtil.printError("track");

						// total length
						int offset = 2 + 1 + 1 + 1 + 1 + 1 + 1
								+ encTracks.length() / 2 + randomNumber.length()
								/ 2 + ksn.length() / 2 + maskedPAN.length() + 4
								+ cardMAC.length() / 2;
						byte[] data = new byte[offset];

						// 2 bytes: length of the data
						data[0] = (byte) ((offset - 2) / 256);
						data[1] = (byte) ((offset - 2) & 0xFF);
						// 1 byte: track 1 length
						data[2] = (byte) track1Length;
						// 1 byte: track 2 length
						data[3] = (byte) track2Length;
						// 1 byte: track 3 length
						data[4] = (byte) track3Length;
						// 1 byte: random number part 1 length
						data[5] = (byte) (randomNumber.length() / 2);
						// 1 byte: KSN part 1 length
						data[6] = (byte) (ksn.length() / 2);
						// 1 byte: masked PAN length
						data[7] = (byte) (maskedPAN.length());

						// track data
						try {
							// data: encTracks
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									encTracks.getBytes()), 0, data, 8,
									encTracks.length() / 2);
							// data: random number
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									randomNumber.getBytes()), 0, data, 8
									+ encTracks.length() / 2,
									randomNumber.length() / 2);
							// data: KSN
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									ksn.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2,
									ksn.length() / 2);
							// data: MaskedPAN --> cardIdStr

							System.arraycopy(maskedPAN.getBytes(), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2, maskedPAN.length());


							// data: expiryDate (4 bytes)
							System.arraycopy(expiryDate.getBytes(), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length(), 4);

							// data: cardMAC -->MAC
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									cardMAC.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length() + 4,
									cardMAC.length() / 2);
						} catch (Exception e) {
							e.printStackTrace();
						}

						LogUtil.printInfo("maskedPAN=" + maskedPAN);

						cardIdStr = maskedPAN;

						LogUtil.printInfo(Util.BinToHex(data, 0, data.length));
						if(isBlueToothSwiper && deviceType == 0x2008){
							payInfo.setCardNum("MZ00" + Util.BinToHex(data, 0, data.length));
						}else if(isBlueToothSwiper && (deviceType != 0x2017 && deviceType != 0x2018 && deviceType != 0x2019
								&& deviceType != 0x2016 && deviceType != 0x2020 && deviceType != 0x2021
								&& deviceType != 0x2023 &&  deviceType != 0x2025)){
							payInfo.setCardNum("MF00" + Util.BinToHex(data, 0, data.length));
						}else{
							payInfo.setCardNum("FF00" + Util.BinToHex(data, 0, data.length));
						}
					} else {
						LogUtil.printError("icc");

						String iccdata = icData;
						int offset = 2;

						int len = 2
								+ 1
								+ 1
								+ 1
								+ 1
								+ 1
								+ 1
								+ encTracks.length() / 2
								+ randomNumber.length() / 2
								+ ksn.length()
								/ 2
								+ maskedPAN.length()
								+ 4
								+ 2 // IC卡数据长度
								+ cardMAC.length() / 2 + iccdata.length() / 2; // IC卡数据
						// total length
						byte[] data = new byte[len];

						// 2 bytes: length of the data
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xFF);
						// 1 byte: track 1 length
						data[2] = (byte) track1Length;
						// 1 byte: track 2 length
						data[3] = (byte) track2Length;
						// 1 byte: track 3 length
						data[4] = (byte) track3Length;
						// 1 byte: random number part 1 length
						data[5] = (byte) (randomNumber.length() / 2);
						// 1 byte: KSN part 1 length
						data[6] = (byte) (ksn.length() / 2);
						// 1 byte: masked PAN length
						data[7] = (byte) (maskedPAN.length());

						// track data
						try {
							// data: encTracks
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									encTracks.getBytes()), 0, data, 8,
									encTracks.length() / 2);
							// data: random number
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									randomNumber.getBytes()), 0, data, 8
									+ encTracks.length() / 2,
									randomNumber.length() / 2);
							// data: KSN
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									ksn.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2,
									ksn.length() / 2);
							// data: MaskedPAN --> cardIdStr
							System.arraycopy(maskedPAN.getBytes(), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2, maskedPAN.length());


							// data: expiryDate (4 bytes)
							System.arraycopy(expiryDate.getBytes(), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length(), 4);

							// data: cardMAC -->MAC
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									cardMAC.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length() + 4,
									cardMAC.length() / 2);

							// 2 bytes: IC data length
							data[8 + encTracks.length() / 2 + randomNumber.length()
									/ 2 + ksn.length() / 2 + maskedPAN.length() + 4
									+ cardMAC.length() / 2] = (byte) ((iccdata
									.length() / 2) / 256);
							data[8 + encTracks.length() / 2 + randomNumber.length()
									/ 2 + ksn.length() / 2 + maskedPAN.length() + 4
									+ cardMAC.length() / 2 + 1] = (byte) ((iccdata
									.length() / 2) & 0xFF);
							LogUtil.printInfo("offset" + offset);
							LogUtil.printInfo("encTracks.length() / 2" + encTracks.length()
									/ 2);
							LogUtil.printInfo("randomNumber.length() / 2"
									+ randomNumber.length() / 2);
							LogUtil.printInfo("ksn.length() / 2" + ksn.length() / 2);
							LogUtil.printInfo("maskedPAN.length()" + maskedPAN.length());
							LogUtil.printInfo("cardMAC.length() / 2" + cardMAC.length()
									/ 2);

							// data: IC data
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(
									iccdata.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length() + 4 + 2
									+ cardMAC.length() / 2, iccdata.length() / 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						LogUtil.printInfo("maskedPAN=" + maskedPAN);

						cardIdStr = maskedPAN;
						if(isBlueToothSwiper && deviceType == 0x2008){
							payInfo.setCardNum("MY00" +byteArray2Hex(data));
						}else if(isBlueToothSwiper && (deviceType != 0x2017 && deviceType != 0x2018 && deviceType != 0x2019
								&& deviceType != 0x2016 && deviceType != 0x2020 && deviceType != 0x2021
								&& deviceType != 0x2023 &&  deviceType != 0x2025)){
							payInfo.setCardNum("MI00" + byteArray2Hex(data));
							// 刷卡方式 100103 使用单独的前缀
							if(handBrushWay.equals("100103")){
								payInfo.setCardNum("MN00" + byteArray2Hex(data));
							}
						}else if(isBlueToothSwiper && (deviceType == 0x2017 || deviceType == 0x2018 || deviceType == 0x2019
								|| deviceType == 0x2016 || deviceType == 0x2020 || deviceType == 0x2021
								|| deviceType == 0x2023 || deviceType == 0x2025)){
							payInfo.setCardNum("IC00" +  Util.BinToHex(data, 0, data.length));
							if(handBrushWay.equals("100103")){
								payInfo.setCardNum("NF00" + byteArray2Hex(data));
							}
						}else{
							payInfo.setCardNum("IC00" + byteArray2Hex(data));
						}
						LogUtil.printInfo(payInfo.getCardNum());
					}
				} else {
					LogUtil.printInfo("FF" + formatID);
					payInfo.setCardNum("FF" + formatID);
				}
				updateUI.sendMessage(updateUI.obtainMessage(121, null));
			}
		}

		/**
		 * 检测IC卡插入
		 */
		@Override
		public void onDetectIcc() {
			detectedIcc = true;
			adapter.setNeedWriteBackIC(detectedIcc);
			updateUI.sendMessage(updateUI.obtainMessage(125, null));
		}

		/**
		 * 设备未连接蓝牙
		 */
		@Override
		public void onDetectNoBlueTooth() {
			updateUI.sendMessage(updateUI.obtainMessage(122, null));
		}

		/**
		 * 刷卡器已连接
		 */
		@Override
		public void onDetected() {
			LogUtil.printInfo(TAG, "==onDetected-蓝牙刷卡器已连接====");
			updateUI.sendMessage(updateUI.obtainMessage(114, null));
		}

		@Override
		public void onError(int errorCode, String arg1) {

		}

		@Override
		public void onDetecteError() {
			updateUI.sendMessage(updateUI.obtainMessage(118, null));
		}

		/**
		 * 获取ksn成功
		 */
		@Override
		public void onGetKsnCompleted(String ksn) {

			LogUtil.printInfo("onGetKsnCompleted------ksn is---->" + ksn);

			updateUI.sendMessage(updateUI.obtainMessage(114, null));
		}

		/**
		 * 刷卡器检测开始
		 */
		@Override
		public void onDetectStart() {
			updateUI.sendMessage(updateUI.obtainMessage(120, null));
		}

		/**
		 * 蓝牙连接成功
		 */
		@Override
		public void onBluetoothBounded() {
			LogUtil.printInfo("蓝牙连接成功，当前的刷卡器为-->" + adapter.getClass().getSimpleName());
			updateUI.sendMessage(updateUI.obtainMessage(123, null));
		}

		/**
		 * 开始连接蓝牙
		 */
		@Override
		public void onBluetoothBounding() {
			updateUI.sendMessage(updateUI.obtainMessage(124, null));
		}

		@Override
		public void onICResponse(int result, byte[] arg1, byte[] arg2) {
			Log.i(TAG, "onICResponse  result:" + result + " arg1:" + ByteUtils.byteArray2HexString(arg1) + " arg2:" + ByteUtils.byteArray2HexString(arg2));
			sendICDataToService(saved_mEXMLData, result, arg1, arg2, saved_payInfo);
		}

		@Override
		public void onTradeCancel() {
			updateUI.sendMessage(updateUI.obtainMessage(126, "成功"));
		}
	}

	class waitThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(262);
		}
	}

}

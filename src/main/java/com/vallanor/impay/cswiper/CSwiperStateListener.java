package com.vallanor.impay.cswiper;

/**
 * 刷卡器状态监听。回调可能来自刷卡器的工作线程。
 */
public interface CSwiperStateListener {

	/** 检测到刷卡 */
	void onCardSwipeDetected();

	/** 解码错误 */
	void onDecodeError();

	/** 刷卡被中断 */
	void onInterrupted();

	/** 没有检测到设备 */
	void onNoDeviceDetected();

	/** 超时 */
	void onTimeout();

	/** 解码开始 */
	void onDecodingStart();

	/** 等待刷卡 */
	void onWaitingForCardSwipe();

	/** 等待设备 */
	void onWaitingForDevice();

	/** 插入刷卡设备 */
	void onDevicePlugged();

	/** 拔出刷卡设备 */
	void onDeviceUnplugged();

	/** 解码完成 */
	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			int cardType, String cardMAC, String icData, boolean isIc, String handBrushWay);

	/** 检测到IC卡插入 */
	void onDetectIcc();

	/** 设备未连接蓝牙 */
	void onDetectNoBlueTooth();

	/** 刷卡器已连接 */
	void onDetected();

	/** 错误 */
	void onError(int errorCode, String msg);

	/** 设备类型不匹配 */
	void onDetecteError();

	/** 获取ksn成功 */
	void onGetKsnCompleted(String ksn);

	/** 开始检测刷卡器 */
	void onDetectStart();

	/** 蓝牙连接成功 */
	void onBluetoothBounded();

	/** 开始连接蓝牙 */
	void onBluetoothBounding();

	/** IC卡回写结果 */
	void onICResponse(int result, byte[] script, byte[] response);

	/** 交易取消 */
	void onTradeCancel();
}

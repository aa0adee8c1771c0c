/*
 * Hands the caller's deviceType to CSwiperAdapter unchanged, so getDeviceType and every reader
 * connect use that value.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.itron.android.data.CommandType;

/**
 * 无键盘蓝牙刷卡器（8217），类型由构造参数给出
 */
public class CItronBluetoothNoKeySwiper extends CSwiperAdapter {

	public CItronBluetoothNoKeySwiper(Context context, CommandType commandType, CSwiperStateListener listener, int deviceType) {
		super(listener, deviceType);
	}
}

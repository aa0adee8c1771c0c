/*
 * Passes the caller-supplied deviceType straight to CSwiperAdapter, which uses it for connecting
 * and all reads.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.itron.android.data.CommandType;

/**
 * 蓝牙刷卡器（8209），类型由构造参数给出
 */
public class CItronBluetoothSwiper extends CSwiperAdapter {

	public CItronBluetoothSwiper(Context context, CommandType commandType, CSwiperStateListener listener, int deviceType) {
		super(listener, deviceType);
	}
}

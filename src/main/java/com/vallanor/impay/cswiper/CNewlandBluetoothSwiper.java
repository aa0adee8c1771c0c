/*
 * Fixes device type 8210 on CSwiperAdapter. Connecting, reading and callbacks all come from there.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 新大陆蓝牙刷卡器（8210）
 */
public class CNewlandBluetoothSwiper extends CSwiperAdapter {

	public CNewlandBluetoothSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8210);
	}
}

/*
 * Binds CSwiperAdapter to device type 8224. Connection, reads and listener callbacks are all
 * inherited.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 无键盘蓝牙刷卡器（8224）
 */
public class CDLBluetoothSwiper extends CSwiperAdapter {

	public CDLBluetoothSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8224);
	}
}

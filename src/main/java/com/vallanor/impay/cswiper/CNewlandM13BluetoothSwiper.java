/*
 * Binds CSwiperAdapter to device type 8216. Connection, reading and listener callbacks are all
 * inherited.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 新大陆M13无键盘蓝牙刷卡器（8216）
 */
public class CNewlandM13BluetoothSwiper extends CSwiperAdapter {

	public CNewlandM13BluetoothSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8216);
	}
}

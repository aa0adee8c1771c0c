/*
 * Binds CSwiperAdapter to device type 8227. Connecting, reading and callbacks are inherited
 * unchanged.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 无键盘蓝牙刷卡器（8227）
 */
public class CBJSwiper extends CSwiperAdapter {

	public CBJSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8227);
	}
}

/*
 * Binds CSwiperAdapter to device type 8228. All connecting, reading and callbacks are inherited.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 蓝牙刷卡器（8228）
 */
public class CBJ2Swiper extends CSwiperAdapter {

	public CBJ2Swiper(Context context, CSwiperStateListener listener) {
		super(listener, 8228);
	}
}

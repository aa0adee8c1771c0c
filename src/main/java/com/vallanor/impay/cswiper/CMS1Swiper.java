/*
 * Binds CSwiperAdapter to device type 8226. Everything else is inherited from the base class.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 神州mpos蓝牙刷卡器（8226）
 */
public class CMS1Swiper extends CSwiperAdapter {

	public CMS1Swiper(Context context, CSwiperStateListener listener) {
		super(listener, 8226);
	}
}

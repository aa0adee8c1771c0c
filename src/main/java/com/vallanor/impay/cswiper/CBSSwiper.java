/*
 * Binds CSwiperAdapter to device type 8229. All reader work and listener callbacks come from the
 * base.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 无键盘蓝牙刷卡器（8229）
 */
public class CBSSwiper extends CSwiperAdapter {

	public CBSSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8229);
	}
}

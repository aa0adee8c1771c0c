package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 无键盘蓝牙刷卡器（8225）
 */
public class HXSwiper extends CSwiperAdapter {

	public HXSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8225);
	}
}

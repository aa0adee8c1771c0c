package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 蓝牙刷卡器（8212）
 */
public class CWhtySwiper extends CSwiperAdapter {

	public CWhtySwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8212);
	}
}

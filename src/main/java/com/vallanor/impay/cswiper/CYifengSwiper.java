package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 蓝牙刷卡器（8213）
 */
public class CYifengSwiper extends CSwiperAdapter {

	public CYifengSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8213);
	}
}

/*
 * Fixes device type 8197 on CSwiperAdapter, which does all connecting and card reading.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 音频刷卡器（8197）
 */
public class CBbposSwiper extends CSwiperAdapter {

	public CBbposSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8197);
	}
}

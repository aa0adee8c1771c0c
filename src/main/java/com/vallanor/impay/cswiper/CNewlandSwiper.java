/*
 * Binds CSwiperAdapter to device type 8199. All reader behaviour is inherited unchanged.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 新大陆音频刷卡器（8199）
 */
public class CNewlandSwiper extends CSwiperAdapter {

	public CNewlandSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8199);
	}
}

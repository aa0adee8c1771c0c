package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 新大陆音频刷卡器（8199）
 */
public class CNewlandSwiper extends CSwiperAdapter {

	public CNewlandSwiper(Context context, CSwiperStateListener listener) {
		super(context, listener);
	}

	@Override
	public int getDeviceType() {
		return 8199;
	}
}

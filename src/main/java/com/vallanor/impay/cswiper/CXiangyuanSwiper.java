package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

/**
 * 湘元音频刷卡器（8208）
 */
public class CXiangyuanSwiper extends CSwiperAdapter {

	public CXiangyuanSwiper(Context context, CSwiperStateListener listener, Handler handler) {
		super(listener, 8208);
	}
}

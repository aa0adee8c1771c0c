/*
 * Fixes device type 8200 on CSwiperAdapter. There, startCSwiperEx holds the caller's thread until
 * the card is read, fails or is stopped.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.vallanor.impay.data.PayInfo;

/**
 * 蓝牙刷卡器（8200），同步刷卡（startCSwiperEx）
 */
public class CPinposSwiper extends CSwiperAdapter {

	public CPinposSwiper(Context context, CSwiperStateListener listener, Handler handler, PayInfo payInfo) {
		super(listener, 8200);
	}
}

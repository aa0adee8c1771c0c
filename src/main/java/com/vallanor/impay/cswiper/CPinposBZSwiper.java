/*
 * Binds CSwiperAdapter to type 8214. Its blocking startCSwiperEx runs on the calling thread until
 * the read finishes or is stopped.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.vallanor.impay.data.PayInfo;

/**
 * 无键盘蓝牙刷卡器（8214），同步刷卡（startCSwiperEx）
 */
public class CPinposBZSwiper extends CSwiperAdapter {

	public CPinposBZSwiper(Context context, CSwiperStateListener listener, Handler handler, PayInfo payInfo) {
		super(listener, 8214);
	}
}

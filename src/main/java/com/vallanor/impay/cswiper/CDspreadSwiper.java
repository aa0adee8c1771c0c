/*
 * Binds CSwiperAdapter to type 8198, the type for which two-string startCSwiper takes its first
 * argument as the random.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

/**
 * 音频刷卡器（8198）
 */
public class CDspreadSwiper extends CSwiperAdapter {

	public CDspreadSwiper(Context context, CSwiperStateListener listener, Handler handler) {
		super(listener, 8198);
	}
}

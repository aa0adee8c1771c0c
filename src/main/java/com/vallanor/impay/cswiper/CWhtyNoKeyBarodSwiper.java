package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * 无键盘蓝牙刷卡器（8215）
 */
public class CWhtyNoKeyBarodSwiper extends CSwiperAdapter {

	public CWhtyNoKeyBarodSwiper(Context context, CSwiperStateListener listener) {
		super(listener, 8215);
	}
}

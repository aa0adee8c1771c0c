/*
 * Forwards the caller's deviceType to CSwiperAdapter as is, so one class serves each of its listed
 * types.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.itron.android.data.CommandType;

/**
 * 音频刷卡器（8193/8196/8201），类型由构造参数给出
 */
public class CItronSwiper extends CSwiperAdapter {

	public CItronSwiper(Context context, CommandType commandType, CSwiperStateListener listener, int deviceType) {
		super(listener, deviceType);
	}
}

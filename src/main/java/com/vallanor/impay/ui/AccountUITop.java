package com.vallanor.impay.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 首页顶部余额区域
 */
public class AccountUITop {

	/** 余额动画消息由此取得，再交给 FrontPageActivity.mHandler 显示 */
	public static Handler mHandler = new Handler(Looper.getMainLooper());
}

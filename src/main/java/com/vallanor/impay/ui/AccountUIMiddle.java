/*
 * Builds the account page's middle block, a labelled amount row above a reminder line, and updates
 * the amount through a static handler. createUI must run before any TOTALAMOUNT message arrives,
 * because mHandler writes to the static mTvRight that createUI assigns. The amount starts at 0.00.
 */
package com.vallanor.impay.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.kaidianbao.R;

public class AccountUIMiddle {
	public static final int TOTALAMOUNT = 427331; // 结余营业收入
	static TextView mTvRight;
	/**
	 * Bound to the Looper of the thread that loads the class; other message codes are ignored.
	 */
	public static Handler mHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AccountUIMiddle.TOTALAMOUNT:
				mTvRight.setText(msg.obj.toString() + "");
				break;
			}
		}
	};

	// 创建布局，对于显示的text
	public static void createUI(Context mContext, LinearLayout layout) {
		// Sizes come from the screen with integer division. For 1080×1920: widthSize 360, height
		// 1920/5 - 20 - 1920/20 = 268, row height 268/3*2 = 178, and both texts 180 px high.
		int horizontalSize = 3;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int widthSize = dm.widthPixels / horizontalSize;
		int height = dm.heightPixels / 5 - 20 - dm.heightPixels / 20;
		LinearLayout.LayoutParams midParams = new LinearLayout.LayoutParams(
				width, height);
		LinearLayout layoutMid = new LinearLayout(mContext);
		layoutMid.setLayoutParams(midParams);
		layoutMid.setOrientation(LinearLayout.VERTICAL);
		layoutMid.setBackgroundResource(R.color.white5);
		layoutMid.setGravity(Gravity.CENTER_HORIZONTAL); // 水平居中
		LinearLayout.LayoutParams horiParams = new LinearLayout.LayoutParams(
				width, height / 3 * 2);
		LinearLayout layoutHorilayout = new LinearLayout(mContext);
		layoutHorilayout.setLayoutParams(horiParams);
		layoutHorilayout.setOrientation(LinearLayout.HORIZONTAL); // 水平排列
		TextView mTvLeft = new TextView(mContext);
		mTvLeft.setPadding(40, 0, 0, 0);
		// The label takes half the screen width and the amount view fills the rest of the row.
		mTvLeft.setLayoutParams(new ViewGroup.LayoutParams(width / 2,
				widthSize / 2));
		mTvLeft.setText("结余营业收入(元)");
		mTvLeft.setTextSize(16);
		mTvLeft.setTextColor(mContext.getResources().getColor(
				R.color.textcolor_black_light));
		mTvLeft.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTvRight = new TextView(mContext);
		mTvRight.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, widthSize / 2));
		// Single line and right-aligned, so long amounts don't wrap.
		mTvRight.setSingleLine(true);
		mTvRight.setPadding(0, 8, 40, 0);
		mTvRight.setTextSize(23);
		mTvRight.setTextColor(mContext.getResources().getColor(
				R.color.textcolor_black_light));
		mTvRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTvRight.setText("0.00");
		mTvRight.scrollTo(0, 0); // 滚动到起始位置

		// 加载布局
		layoutHorilayout.addView(mTvLeft);
		layoutHorilayout.addView(mTvRight);
		// The reminder takes the space left in the block under the row, 90 px in the example
		// above.
		TextView mTvRedmin = new TextView(mContext);
		mTvRedmin.setText("请在收款后,30天内转出营业收入");
		mTvRedmin.setTextSize(15);
		mTvRedmin.setTextColor(mContext.getResources().getColor(
				R.color.middle_text_color));
		mTvRedmin.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		layoutMid.addView(layoutHorilayout);
		layoutMid.addView(mTvRedmin);
		layout.addView(layoutMid);
	}
}

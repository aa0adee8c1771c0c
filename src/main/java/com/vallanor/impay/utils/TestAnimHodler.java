package com.vallanor.impay.utils;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.vallanor.impay.activity.LoginActivity;

/**
 * 登录页背景动画：三张叠放的背景图轮流淡入淡出
 */
public class TestAnimHodler {
	private static final int HOLD = 60;
	private static final int FADE = 40;
	private static final long DELAY = 50;
	private static int step = 0;

	/**
	 * 走一帧，再延时向handler发送LoginActivity.BG以走下一帧
	 */
	public static void anim(Handler handler, ImageView img1, ImageView img2, ImageView img3) {
		ImageView[] imgs = { img1, img2, img3 };
		int cur = (step / (HOLD + FADE)) % 3;
		int next = (cur + 1) % 3;
		int inCycle = step % (HOLD + FADE);
		float f = inCycle < HOLD ? 0f : (inCycle - HOLD) / (float) FADE;
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].setAlpha(i == cur ? 1f - f : (i == next ? f : 0f));
		}
		step = (step + 1) % (3 * (HOLD + FADE));
		handler.sendEmptyMessageDelayed(LoginActivity.BG, DELAY);
	}

	/**
	 * 以RGB_565读入图片资源以节省内存；资源不是位图时（如XML图形）按屏幕大小绘制
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		if (bitmap == null) {
			Drawable d = context.getResources().getDrawable(resId);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : dm.widthPixels;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : dm.heightPixels;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bitmap));
		}
		return bitmap;
	}
}

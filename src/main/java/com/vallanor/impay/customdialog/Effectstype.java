/*
 * Maps each effect to a vertical TranslateAnimation measured in parent heights: fromY -1 starts
 * one parent height above, and 0 is the resting place. Fill-after keeps the view at its end
 * position until it is moved again.
 */
package com.vallanor.impay.customdialog;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 对话框进出动画类型
 */
public enum Effectstype {

	/** 自上方滑入 */
	Slidetop(-1f, 0f),
	/** 向上方滑出 */
	Slidetop1(0f, -1f);

	private float fromY;
	private float toY;

	Effectstype(float fromY, float toY) {
		this.fromY = fromY;
		this.toY = toY;
	}

	public Animation getAnimation(long duration) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		return anim;
	}
}

/*
 * Shows one loading dialog with a message and optional slide-in and slide-out animations.
 * getInstance caches one dialog per Context, and the fluent setters configure it before show.
 * dismiss delays the real close until the exit animation ends, and a show in between cancels that
 * pending close.
 */
package com.vallanor.impay.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.vallanor.impay.ui.kaidianbao.R;

/**
 * 带进出动画的加载提示框
 */
public class Custom9LoadDialogBuilder extends Dialog {

	private static Custom9LoadDialogBuilder instance;
	private static Context tmpContext;

	private View mDialogView;
	private TextView mLoadMessage;
	private Effectstype startAnim;
	private Effectstype endAnim;
	/**
	 * -1 means unset. show and dismiss clamp it with Math.max, so an unset duration animates in 0
	 * ms.
	 */
	private int mDuration = -1;
	/** 退出动画进行中；动画结束前再次 show 则取消这次关闭 */
	private boolean isDismissing = false;

	public Custom9LoadDialogBuilder(Context context) {
		super(context, R.style.load_dialog);
		setContentView(R.layout.dialog_custom9_load);
		mDialogView = findViewById(R.id.load_dialog_main);
		mLoadMessage = (TextView) findViewById(R.id.tv_load_message);
	}

	/**
	 * A different Context, compared with equals, replaces the cached dialog, so earlier message
	 * and animation settings do not carry over.
	 */
	public static Custom9LoadDialogBuilder getInstance(Context context) {
		if (instance == null || !context.equals(tmpContext)) {
			instance = new Custom9LoadDialogBuilder(context);
			tmpContext = context;
		}
		return instance;
	}

	public Custom9LoadDialogBuilder setAnimWithDuration(int duration) {
		this.mDuration = duration;
		return this;
	}

	public Custom9LoadDialogBuilder setStartAnim(Effectstype type) {
		this.startAnim = type;
		return this;
	}

	public Custom9LoadDialogBuilder setEndAnim(Effectstype type) {
		this.endAnim = type;
		return this;
	}

	public Custom9LoadDialogBuilder setLoadMessage(CharSequence msg) {
		mLoadMessage.setText(msg);
		return this;
	}

	public Custom9LoadDialogBuilder isCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	@Override
	public void show() {
		// Clearing the flag first makes the end callback of a pending exit animation skip its
		// dismiss.
		isDismissing = false;
		super.show();
		if (startAnim != null) {
			mDialogView.startAnimation(startAnim.getAnimation(Math.max(mDuration, 0)));
		}
	}

	@Override
	public void dismiss() {
		// With no exit animation, or when the dialog is not showing, it closes at once.
		if (endAnim == null || !isShowing()) {
			super.dismiss();
			return;
		}
		isDismissing = true;
		Animation anim = endAnim.getAnimation(Math.max(mDuration, 0));
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Closes only if no show has happened since this exit animation started.
				if (isDismissing) {
					isDismissing = false;
					Custom9LoadDialogBuilder.super.dismiss();
				}
			}
		});
		mDialogView.startAnimation(anim);
	}
}

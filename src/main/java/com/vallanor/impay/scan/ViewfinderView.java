/*
 * Draws the scan overlay: a centered square two thirds of the smaller side, a mask around it and a
 * 2-pixel border. A laser line steps down 6 pixels per 30 ms tick and wraps back to the top. Each
 * onDraw schedules the next redraw of the frame area.
 */
package com.vallanor.impay.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vallanor.impay.ui.kaidianbao.R;

/**
 * 扫码取景框：遮罩、边框和上下移动的扫描线
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private static final int LASER_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(android.R.color.white);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: a 1080x1920 view gives size 720 and a frame from (180, 600) to (900, 1320).
		int size = Math.min(width, height) * 2 / 3;
		if (size <= 0) {
			return;
		}
		frame.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);

		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);

		paint.setColor(laserColor);
		// Wrapping at size-4 keeps the 3-pixel line inside the border. For size 720 the offset
		// stays within 0..715, so y runs from frame.top+2 up to frame.top+717.
		laserOffset = (laserOffset + LASER_STEP) % (size - 4);
		int y = frame.top + 2 + laserOffset;
		canvas.drawRect(frame.left + 4, y, frame.right - 4, y + 3, paint);

		// Invalidates only the frame rectangle, so the mask outside it is not redrawn on every
		// tick.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Requests a full redraw, including the mask, rather than the frame-only redraw that onDraw
	 * schedules.
	 */
	public void drawViewfinder() {
		invalidate();
	}
}

/*
 * Draws a single circle behind the layout's children that grows and fades, looping without end
 * once startRippleAnimation is called.
 */
package com.oblemex.taximailinh.extend;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The waiting screen's background: a circle that grows from the centre and fades, over and over.
 */
public class RippleBackground extends RelativeLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Runs from 0 to 1 in each 3000 ms cycle and drives both the radius and the alpha.
	 */
	private float progress;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF2E7D32);
		// A ViewGroup skips onDraw by default; this turns drawing on.
		setWillNotDraw(false);
	}

	public void startRippleAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(3000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Alpha falls as the circle grows: at progress 0.25 it is 191, at 1 it is 0.
		paint.setAlpha((int) (255 * (1 - progress)));
		// The radius grows to half the shorter side: a 400 by 600 view ends at 200.
		float radius = progress * Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}

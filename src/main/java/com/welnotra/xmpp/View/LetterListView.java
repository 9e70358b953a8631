/*
 * Draws whatever letters setMyLetters supplies, one equal band each, and turns the finger's height
 * into one of them. Down and move events tell the listener only when the band changes. The touched
 * letter stays highlighted until the finger lifts or the gesture is cancelled, which sets choose
 * back to -1.
 */
package com.welnotra.xmpp.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 字母索引条: draws the given letters top to bottom and reports the one under the finger.
 */
public class LetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private ArrayList<String> letters = new ArrayList<String>();
	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the highlighted letter, -1 when none is touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMyLetters(ArrayList<String> letters) {
		this.letters = letters == null ? new ArrayList<String>() : letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		float single = (float) getHeight() / letters.size();
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? Color.rgb(38, 114, 174) : Color.DKGRAY);
			// With a height of 260 and 26 letters each band is 10, so letter 3 gets baseline 30 +
			// 7.5 = 37.5.
			canvas.drawText(letters.get(i), getWidth() / 2f, single * i + single * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false with no letters leaves the touch to other views.
		if (letters.isEmpty()) {
			return false;
		}
		// Uses the same scale as onDraw: y 37.5 on a height of 260 with 26 letters gives 3.
		// Positions past either end clamp to the first or last letter.
		int c = (int) (event.getY() / getHeight() * letters.size());
		c = Math.max(0, Math.min(letters.size() - 1, c));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (c != choose) {
				choose = c;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters.get(c));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			return true;
		}
		return true;
	}
}

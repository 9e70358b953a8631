/*
 * Draws the 27 index letters, "#" then A to Z, in equal bands down the view and maps a touch to
 * the band under the finger. While the finger is down, the letter is shown in the overlay that
 * init found. If the indexer set through setAlphaIndexer has a row for that letter, the list set
 * through setListView jumps to it. Lifting or cancelling hides the overlay again. letterOf gives
 * the key under which a name belongs in that indexer.
 */
package com.welnotra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotra.ui.R;

import java.util.HashMap;

/**
 * 字母索引条: touching a letter shows it in the overlay (fast_position) and moves the list to the
 * first row of that letter. The list's adapter gives the letter → row index; the list's header rows
 * come before it.
 */
public class QuickAlphabeticBar extends View {

	private static final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private TextView mDialogText;
	private ListView mList;
	/**
	 * Empty until setAlphaIndexer is called; a letter with no entry leaves the list where it is.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/**
	 * Zero until setHight is called; while it is zero, letterHeight falls back to the laid-out
	 * height.
	 */
	private float height;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity ctx) {
		mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
		mDialogText.setVisibility(View.GONE);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHight(float height) {
		this.height = height;
	}

	/** The letter of a name's sort key: its first letter, upper-cased, or "#". */
	public static String letterOf(String nameSort) {
		// Only the first character counts: "zhang" gives "Z", while "9abc" gives "9", which lies
		// outside A to Z and so becomes "#".
		String c = nameSort == null || nameSort.length() == 0 ? "#" : nameSort.substring(0, 1).toUpperCase();
		return c.charAt(0) >= 'A' && c.charAt(0) <= 'Z' ? c : "#";
	}

	private float letterHeight() {
		// Example: after setHight(540) every band is 540 / 27 = 20 pixels.
		return (height > 0 ? height : getHeight()) / letters.length;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With bands of 20, a touch at y 45 falls in band 2, "B". A y above the top or below the
		// bottom is clamped to "#" or "Z" so the array index stays in range.
		int idx = (int) (event.getY() / letterHeight());
		idx = Math.max(0, Math.min(letters.length - 1, idx));
		// Up and cancel return before the list is touched, so only down and move events scroll it.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.GONE);
			}
			return true;
		}
		if (mDialogText != null) {
			mDialogText.setText(letters[idx]);
			mDialogText.setVisibility(View.VISIBLE);
		}
		Integer position = alphaIndexer.get(letters[idx]);
		if (position != null && mList != null) {
			// Indexer positions count adapter rows only; adding the header count turns them into
			// the list's own positions.
			mList.setSelection(position + mList.getHeaderViewsCount());
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = letterHeight();
		paint.setColor(Color.DKGRAY);
		// The text is 80% of a band high and its baseline sits a fifth of a band above the band's
		// bottom. With bands of 20, "A" (i 1) is drawn at baseline 40 - 4 = 36.
		paint.setTextSize(h * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}
}

// Stand-in for the com.bralavo widget library (not served): one wheel of a picker.
package com.bralavo.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bralavo.interfaces.WheelInterfaces;

/**
 * A wheel showing its value between the previous and the next one. Dragging it up by a row turns it on to the
 * next value, down to the previous one; a tap on the upper or lower row turns it one step. It stops at its ends.
 */
public class WheelSpinner extends View implements WheelInterfaces.Views.WheelSpinnerInterface {

	public interface OnValueChangeListener {
		void onValueChange(WheelSpinner wheel, int value);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float rowHeight;
	private final String[] labels;
	private int min, max, value;
	private OnValueChangeListener listener;
	private float downY;
	private int rowsDragged;
	private boolean dragging;

	/** labels: the text shown for each value (indexed by value), or null to show the number. */
	public WheelSpinner(Context context, int min, int max, int value, String[] labels) {
		super(context);
		this.labels = labels;
		this.value = value;
		setRange(min, max);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		rowHeight = 40 * getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	@Override
	public View asView() {
		return this;
	}

	public int getValue() {
		return value;
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	/** Sets the values the wheel holds, keeping its value inside them. */
	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		value = Math.max(min, Math.min(max, value));
		requestLayout();
		invalidate();
	}

	/** Turns the wheel by steps rows (positive: on to later values) and tells the listener if the value moved. */
	public void turn(int steps) {
		int next = Math.max(min, Math.min(max, value + steps));
		if (next == value)
			return;
		value = next;
		invalidate();
		if (listener != null)
			listener.onValueChange(this, value);
	}

	private String label(int v) {
		return labels != null ? labels[v] : String.valueOf(v);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int v = min; v <= max; v++)
			width = Math.max(width, paint.measureText(label(v)));
		setMeasuredDimension(resolveSize((int) (width + rowHeight / 2), widthMeasureSpec),
				resolveSize((int) (rowHeight * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		for (int row = -1; row <= 1; row++) {
			int v = value + row;
			if (v < min || v > max)
				continue;
			paint.setAlpha(row == 0 ? 255 : 96);
			canvas.drawText(label(v), getWidth() / 2f, baseline + row * rowHeight, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			rowsDragged = 0;
			dragging = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(downY - event.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				dragging = true;
			int rows = (int) ((downY - event.getY()) / rowHeight);
			turn(rows - rowsDragged);
			rowsDragged = rows;
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				if (event.getY() < getHeight() / 3f)
					turn(-1);
				else if (event.getY() > getHeight() * 2 / 3f)
					turn(1);
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.pro.be;
import com.bralavo.pro.bk;
import com.bralavo.pro.bo;
import com.bralavo.pro.ck;
import com.bralavo.pro.cm;

/**
 * A {@code LinearLayout} which arranges its children in a horizontal strip and contains one or more {@code WheelSpinnerInterface} items.
 */
public class WheelContainer extends LinearLayout implements WheelInterfaces.Views.WheelContainerInterface {

	/**
	 * Default style resource identifier to be applied by default during {@link #WheelContainer(Context, AttributeSet,int)} process.
	 */
	private static final int defStyleRes = cm.b(be.g.k);
	/**
	 * Message for the IllegalStateException thrown when a child that is not a wheel spinner is
	 * added.
	 */
	private static final String invalidChildMessage = ck.a(new long[] { 2172325360344763065L, 5807989849050025484L, -568680726346567673L, 1948073797930939744L, -5987879343299393451L });
	
	/** Drawable for drawing the casing of the WheelContainer. */
	private Drawable casingDrawable;
	
	/** Whether the drawable's bounds need to be set */
	private boolean boundsDirty = false;

	/**
	 * Creates a new {@code WheelContainer}, attached to the given {@code Context}.
	 * 
	 * @param context the {@code Context}
	 */
	public WheelContainer(Context context) {
		this(context, null);
	}

	/**
	 * Creates a new {@code WheelContainer}, attached to the given {@code Context}, with a set of attributes.
	 * 
	 * @param context the {@code Context}
	 * @param attrs   the attribute set
	 */
	public WheelContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Creates a new {@code WheelContainer}, attached to the given {@code Context}, with a set of attributes.
	 * 
	 * @param context  the {@code Context}
	 * @param attrs    the attribute set
	 * @param defStyle the default style attribute
	 */
	public WheelContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// Wheels sit side by side, so this overrides any orientation attribute set in XML.
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		bo attrsType = bk.a(bo.class);

		// Values resolve from the XML attributes first, then the defStyle theme attribute, then
		// defStyleRes.
		TypedArray a = context.obtainStyledAttributes(attrs, attrsType.a(), defStyle, WheelContainer.defStyleRes);

		casingDrawable = attrsType.a(a);
		// Only a nine-patch gives its padding to the view, which keeps the wheels inside its
		// borders; other drawables leave padding unchanged.
		if (casingDrawable != null && casingDrawable instanceof NinePatchDrawable) {
			Rect padding = new Rect();
			((NinePatchDrawable)casingDrawable).getPadding(padding);
			setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}

		// The TypedArray is not read after the casing drawable is taken from it, so it can be
		// recycled here.
		a.recycle();

	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		// The other addView overloads, including XML inflation through addView(View,
		// LayoutParams), all pass through this one, so every child must be a wheel spinner.
		if (!(child instanceof WheelInterfaces.Views.WheelSpinnerInterface))
			throw new IllegalStateException(invalidChildMessage);

		super.addView(child, index, params);
	}
	
	public void addWheel(WheelInterfaces.Views.WheelSpinnerInterface wheel, int index, ViewGroup.LayoutParams params) {
		// A null wheel is ignored rather than rejected.
		if (wheel != null)
			addView(wheel.asView(), index, params);
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the casing is drawn over the wheels.
		super.dispatchDraw(canvas);

		Drawable casingDrawable = this.casingDrawable;
		if (casingDrawable != null) {
			// Bounds are set on the first draw after a size change or a new casing and cover the
			// whole view, padding included.
			if (boundsDirty) {
				casingDrawable.setBounds(0, 0, getWidth(), getHeight());
				this.boundsDirty = false;
			}
			
			casingDrawable.draw(canvas);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		Drawable casingDrawable = this.casingDrawable;
		// With this view as callback, the drawable's invalidation requests reach verifyDrawable
		// and redraw the view.
		if (casingDrawable != null)
			casingDrawable.setCallback(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		Drawable casingDrawable = this.casingDrawable;
		// Clearing the callback on detach stops the drawable from holding a reference to this
		// view.
		if (casingDrawable != null)
			casingDrawable.setCallback(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bounds are applied later, in dispatchDraw.
		boundsDirty = true;
	}

	/**
	 * Sets the casing drawable for this {@code WheelContainer}.
	 * 
	 * @param resId the drawable's resource identifier
	 */
	@Override
	public void setCasingDrawable(int resId) {
		setCasingDrawable(getContext().getResources().getDrawable(resId));
	}
	
	/**
	 * Sets the casing drawable for this {@code WheelContainer}.
	 * 
	 * @param drawable the drawable
	 */
	@Override
	public void setCasingDrawable(Drawable drawable) {
		this.casingDrawable = drawable;
		// Bounds are set on the next draw, which invalidate asks for, so the new casing is shown.
		boundsDirty = true;
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Returning true for the casing lets its invalidation requests redraw this view.
		return (who == this.casingDrawable) || super.verifyDrawable(who);
	}
	
}

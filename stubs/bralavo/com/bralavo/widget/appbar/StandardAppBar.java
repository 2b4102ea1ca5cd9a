// Stand-in for the com.bralavo widget library (not served): a bar with a title and icon actions.
package com.bralavo.widget.appbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar: leading actions, the title, a progress indicator if one is set, then the other actions.
 * Each action is an ImageButton showing its icon (tag: the icon's resource id, content description: its title).
 */
public class StandardAppBar extends LinearLayout {

	public StandardAppBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/** Starts an empty layout; its endLayout() replaces what the bar shows. */
	public ActionInterfaces.Layout.AppBarLayoutInterface beginLayout_2() {
		return new ActionInterfaces.Layout.AppBarLayoutInterface() {
			private final List<ActionItem> leading = new ArrayList<ActionItem>();
			private final List<ActionItem> trailing = new ArrayList<ActionItem>();
			private ActionItem title;
			private ActionItem progress;

			@Override
			public void setTitleAction(ActionItem item) {
				title = item;
			}

			@Override
			public void setProgressAction(ActionItem item) {
				progress = item;
			}

			@Override
			public void addAction(ActionItem item) {
				addAction(item, false);
			}

			@Override
			public void addAction(ActionItem item, boolean lead) {
				(lead ? leading : trailing).add(item);
			}

			@Override
			public void endLayout() {
				removeAllViews();
				for (ActionItem item : leading)
					addView(actionView(item));
				TextView titleView = new TextView(getContext());
				titleView.setTextSize(18);
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				int pad = dp(8);
				titleView.setPadding(pad, pad, pad, pad);
				if (title != null) {
					titleView.setText(title.getTitle());
					if (title.getIcon() != null)
						titleView.setCompoundDrawablesWithIntrinsicBounds(title.getIcon(), 0, 0, 0);
					listen(titleView, title);
				}
				addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
				if (progress != null) {
					ProgressBar bar = new ProgressBar(getContext());
					bar.setIndeterminate(true);
					bar.setContentDescription(progress.getTitle());
					addView(bar, new LayoutParams(dp(32), dp(32)));
				}
				for (ActionItem item : trailing)
					addView(actionView(item));
			}
		};
	}

	private View actionView(ActionItem item) {
		ImageButton button = new ImageButton(getContext());
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (item.getIcon() != null)
			button.setImageResource(item.getIcon());
		button.setTag(item.getIcon());
		button.setContentDescription(item.getTitle());
		listen(button, item);
		button.setLayoutParams(new LayoutParams(dp(48), dp(48)));
		return button;
	}

	private static void listen(View view, final ActionItem item) {
		if (item.getOnActionListener() == null)
			return;
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				item.getOnActionListener().onAction(v, item);
			}
		});
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}

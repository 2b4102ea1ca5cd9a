// Stand-in for the com.bralavo widget library (not served): the app bar's layout builder and its action items.
package com.bralavo.interfaces;

import android.view.View;

public interface ActionInterfaces {

	interface Layout {
		/** Collects a bar's content between StandardAppBar.beginLayout_2() and endLayout(), which shows it. */
		interface AppBarLayoutInterface {
			void setTitleAction(Item.ActionItem item);

			/** A non-null item shows a progress indicator; null shows none. */
			void setProgressAction(Item.ActionItem item);

			void addAction(Item.ActionItem item);

			/** leading: the action goes before the title instead of after it. */
			void addAction(Item.ActionItem item, boolean leading);

			void endLayout();
		}
	}

	interface Item {
		/** An icon and/or title in the bar; a tap calls its listener. */
		class ActionItem {

			public interface OnActionListener {
				void onAction(View view, ActionItem item);
			}

			private Integer icon;
			private String title;
			private OnActionListener listener;

			/** icon: a drawable resource id, or null for none. */
			public ActionItem setIcon(Integer icon) {
				this.icon = icon;
				return this;
			}

			public ActionItem setTitle(String title) {
				this.title = title;
				return this;
			}

			public ActionItem setOnActionListener(OnActionListener listener) {
				this.listener = listener;
				return this;
			}

			public Integer getIcon() {
				return icon;
			}

			public String getTitle() {
				return title;
			}

			public OnActionListener getOnActionListener() {
				return listener;
			}
		}
	}
}

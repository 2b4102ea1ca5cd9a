package com.elvafen.iCorps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a conversation as chat bubbles: this user's messages on the right, the other side's on
 * the left. It reads the list it is given, so messages added to it show after
 * notifyDataSetChanged().
 */
public class AwesomeAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<Message> mMessages;

	public AwesomeAdapter(Context context, ArrayList<Message> messages) {
		super();
		this.mContext = context;
		this.mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = (Message) this.getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sms_row, parent, false);
			holder.wrapper = (LinearLayout) convertView.findViewById(R.id.wrapper);
			holder.message = (TextView) convertView.findViewById(R.id.message_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.message.setText(message.getMessage());

		GradientDrawable bubble = new GradientDrawable();
		bubble.setCornerRadius(12 * mContext.getResources().getDisplayMetrics().density);
		if (message.isMine()) {
			bubble.setColor(Color.rgb(0xB3, 0xE5, 0xFC));
			holder.wrapper.setGravity(Gravity.RIGHT);
		} else {
			bubble.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
			holder.wrapper.setGravity(Gravity.LEFT);
		}
		holder.message.setBackgroundDrawable(bubble);

		return convertView;
	}

	private static class ViewHolder {
		LinearLayout wrapper;
		TextView message;
	}
}

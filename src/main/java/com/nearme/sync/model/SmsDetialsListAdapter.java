/*
 * Feeds a list view with SMS messages, picking a received or sent row layout from each message's
 * type code. getView inflates a layout only when no recycled view is passed in. It caches the
 * row's two TextViews in a ViewHolder kept as the view's tag. It then reprints the stored time
 * string in the device's date and time formats.
 */
package com.nearme.sync.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nearme.sync.R;
import com.oppo.util.OppoThailandCalendarUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sms details adapter
 */
public class SmsDetialsListAdapter extends BaseAdapter {
	/**
	 * Received
	 */
	private final int TYPE_IN = 0;

	/**
	 * Sent
	 */
	private final int TYPE_OUT = 1;

	private List<DetialsSmsEntity> contents = new ArrayList<>();

	private Context context;

	public SmsDetialsListAdapter(Context mContext, List<DetialsSmsEntity> content) {
		// Stores the caller's list itself, not a copy; getCount, getItem and getView read it
		// directly.
		this.contents = content;
		this.context = mContext;
	}

	@Override
	public int getItemViewType(int position) {
		DetialsSmsEntity content = contents.get(position);
		// message type 1 is a received message
		if (1 == content.getType()) {
			// Example: type 1 gives view type 0 and the receive layout; type 2 or any other value
			// gives 1 and the send layout.
			return TYPE_IN;
		} else {
			return TYPE_OUT;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values getItemViewType returns, 0 and 1, so a recycled row is only
		// reused for a message of the same layout.
		return 2;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		if (null == convertView) {
			switch (type) {
			case TYPE_IN:
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_sms_detials_item_receive, null);
				break;

			case TYPE_OUT:
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_sms_detials_item_send, null);
				break;
			default:
				break;
			}
		}

		// A recycled row already carries its holder, so findViewById runs once per inflated row.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		if (null == viewHolder) {
			viewHolder = new ViewHolder();
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.txtBody = (TextView) convertView.findViewById(R.id.body);
			convertView.setTag(viewHolder);
		}

		DetialsSmsEntity item = (DetialsSmsEntity) getItem(position);
		java.text.DateFormat dateTimeFormat = null;
		java.text.DateFormat dateTimeTimeFormat = null;
		dateTimeFormat = OppoThailandCalendarUtil.OppoAndroidDateFormat
				.getDateFormat(context);
		dateTimeTimeFormat = android.text.format.DateFormat.getTimeFormat(context);

		// Stored times must follow this pattern, a four-digit year, month and day, then 24-hour
		// time with seconds. They are reprinted as the device date format, a space, then the
		// device time format.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		// If parsing fails the time stays empty, so the row shows only the body.
		String time = "";
		try {
			date = sDateFormat.parse(item.getTime());
			time = dateTimeFormat.format(date) + " " + dateTimeTimeFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		viewHolder.txtTime.setText(time);
		viewHolder.txtBody.setText(item.getBody());
		return convertView;
	}

	/**
	 * Row view holder
	 */
	class ViewHolder {
		public TextView txtTime;
		public TextView txtBody;
	}
}

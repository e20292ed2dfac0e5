/*
 * Renders the DateInfo cells of a calendar grid. Each cell's background depends on whether the day
 * belongs to the shown month and whether it is today, and the day number is blue when the day has
 * records. Today's date is captured once, in the constructor, so an adapter kept past midnight
 * still highlights the earlier day. setData refills the list shared with ArrayAdapter in place.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.util.CommonUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * 提醒中日历Item listAdapter
 * 
 */
public class CalendarRemindAdapter<T> extends ArrayAdapter<DateInfo> implements
		BaseInfo {

	private int viewResourceId;
	private Context context;
	private ArrayList<DateInfo> records;
	/**
	 * This is a yyyy-MM-dd string compared with equals against record.date, so both must use that
	 * exact zero-padded pattern for today to be recognised.
	 */
	private String currentDate;

	public CalendarRemindAdapter(Context context, int textViewResourceId,
			ArrayList<DateInfo> objects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
		this.currentDate = CommonUtils.formatDate(new GregorianCalendar(),
				"yyyy-MM-dd");
	}

	public void setData(ArrayList<DateInfo> records) {
		this.records.clear();
		this.records.addAll(records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);

			holder.root = (FrameLayout) convertView
					.findViewById(R.id.linear_root);
			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.flag = (ImageView) convertView.findViewById(R.id.img_flag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DateInfo record = records.get(position);

		// The out-of-month test comes first, so a cell from an adjacent month never gets the today
		// background, even if its date matches.
		if (!record.isCurrentMonth) {
			holder.root
					.setBackgroundResource(R.drawable.icon_calendar_item_bg_not_current_month);
		} else {
			// Inside the shown month, only the cell whose date string equals today's gets the
			// checked background. Every other cell gets the normal one.
			if (record.date.equals(currentDate)) {
				holder.root
						.setBackgroundResource(R.drawable.icon_calendar_item_bg_checked);
			} else {
				holder.root
						.setBackgroundResource(R.drawable.icon_calendar_item_bg_normal);
			}
		}

		// The colour is set in both branches because a recycled cell otherwise keeps the blue or
		// black from its last use.
		holder.date.setText(String.valueOf(record.day));
		if (record.hasRecords) {
			holder.date.setTextColor(Color.BLUE);
		} else {
			holder.date.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	public static final class ViewHolder {
		public FrameLayout root;
		public TextView date;
		public ImageView flag;
	}

}

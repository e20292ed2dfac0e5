/*
 * Draws the day cells of the note calendar: each DateInfo gives a day number, coloured by month
 * and by today, and a flag image shown only for days with records. Today is captured once, at
 * construction, as a "yyyy-MM-dd" string and matched against each record's date. setData refills
 * the constructor's list in place, so the argument must not be that same list.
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
 * 便笺界面的适配器
 */
public class CalendarNoteAdapter<T> extends ArrayAdapter<DateInfo> implements BaseInfo {
	// 上下文
	private Context context;
	// 数据集
	private ArrayList<DateInfo> records;
	// 视图资源id
	private int viewResourceId;
	private String currentDate;

	public CalendarNoteAdapter(Context context, int viewResourceId, ArrayList<DateInfo> records) {
		super(context, viewResourceId, records);
		this.records = records;
		this.context = context;
		this.viewResourceId = viewResourceId;
		// Only the date part is formatted, so the time of day of the new calendar doesn't matter;
		// the string stays fixed for the adapter's life.
		this.currentDate = CommonUtils.formatDate(new GregorianCalendar(), "yyyy-MM-dd");
	}

	/**
	 * 设置数据集
	 * @param records
	 */
	public void setData(ArrayList<DateInfo> records) {
		this.records.clear();
		this.records.addAll(records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);

			// The view with id linear_root must be a FrameLayout in this layout, or the cast
			// throws ClassCastException.
			holder.root = (FrameLayout) convertView.findViewById(R.id.linear_root);
			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.flag = (ImageView) convertView.findViewById(R.id.img_flag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DateInfo record = records.get(position);
		// Days outside the month are tested first, so today's date shown as a trailing day of
		// another month renders light gray, not red.
		if(!record.isCurrentMonth) {
			holder.date.setTextColor(Color.LTGRAY);
		} else if(currentDate.equals(record.date)) {
			holder.date.setTextColor(Color.parseColor("#c02a2a"));
		} else {
			holder.date.setTextColor(Color.BLACK);
		}

		holder.date.setText(String.valueOf(record.day));

		if(record.hasRecords) {
			holder.flag.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the flag's space, unlike INVISIBLE, so cells without records lay out
			// the date alone.
			holder.flag.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 视图标识类
	 */
	public static final class ViewHolder {
		public FrameLayout root;
		public TextView date;
		public ImageView flag;
	}
}

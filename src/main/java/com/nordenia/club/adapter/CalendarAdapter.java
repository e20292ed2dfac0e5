/*
 * Renders one calendar day cell per DateInfo record, choosing the background and date colour from
 * whether the day is checked, in the shown month, today, or has records, and drawing up to two
 * shaded note bands. Today is fixed as a "yyyy-MM-dd" string when the adapter is built and
 * compared by string equality with each record's date. setData refills the constructor's list in
 * place, which is also the list the ArrayAdapter base reads for its count.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.CalendarBiz;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.util.CommonUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * 日历适配器
 */
public class CalendarAdapter<T> extends ArrayAdapter<DateInfo> implements BaseInfo {
	// 上下文
	private Context context;
	// 数据集
	private ArrayList<DateInfo> records;
	// 视图资源id
	private int viewResourceId;
	private GregorianCalendar currentCalendar;
	private String currentDate;
	private CalendarBiz calendarBiz;
	private int lineIndex;

	public CalendarAdapter(Context context, int viewResourceId, ArrayList<DateInfo> records) {
		super(context, viewResourceId, records);
		this.records = records;
		this.context = context;
		this.viewResourceId = viewResourceId;
		this.currentCalendar = new GregorianCalendar();
		// Zeroing the time fields moves the calendar to midnight today; only its date part reaches
		// currentDate.
		this.currentCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		this.currentCalendar.set(GregorianCalendar.MINUTE, 0);
		this.currentCalendar.set(GregorianCalendar.SECOND, 0);
		this.currentCalendar.set(GregorianCalendar.MILLISECOND, 0);
		// currentDate is computed once, so an adapter kept past midnight keeps marking the earlier
		// day as today.
		this.currentDate = CommonUtils.formatDate(currentCalendar, "yyyy-MM-dd");
		this.calendarBiz = new CalendarBiz(context);
		this.lineIndex = -1;
	}

	/**
	 * 设置数据集
	 * @param records
	 */
	public void setData(ArrayList<DateInfo> records) {
		// clear() runs before addAll, so the argument must not be this adapter's own list.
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

			holder.root = (LinearLayout) convertView.findViewById(R.id.linear_root);
			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.flag = (ImageView) convertView.findViewById(R.id.img_flag);
			holder.note1 = (TextView) convertView.findViewById(R.id.text_note1);
			holder.note2 = (TextView) convertView.findViewById(R.id.text_note2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DateInfo record = records.get(position);
		// A checked cell gets the checked background and white text in all three inner branches,
		// whatever its month or date.
		if(record.isChecked) {
			if(!record.isCurrentMonth) {
				holder.root.setBackgroundResource(R.drawable.icon_calendar_item_bg_checked);
				holder.date.setTextColor(Color.WHITE);
			} else if(record.date.equals(currentDate)) {
				holder.root.setBackgroundResource(R.drawable.icon_calendar_item_bg_checked);
				holder.date.setTextColor(Color.WHITE);
			} else {
				holder.root.setBackgroundResource(R.drawable.icon_calendar_item_bg_checked);
				holder.date.setTextColor(Color.WHITE);
			}
		} else {
			// Unchecked days outside the month use the muted background, and red text marks days
			// with records, e.g. a day of the next month that has records shows red on the muted
			// background.
			if(!record.isCurrentMonth) {
				holder.root.setBackgroundResource(R.drawable.icon_calendar_item_bg_not_current_month);

				if(record.hasRecords) {
					holder.date.setTextColor(Color.RED);
				} else {
					holder.date.setTextColor(Color.BLACK);
				}
			} else {
				// Today in the shown month looks like a checked day; record.date must be non-null
				// for in-month cells, since equals is called on it.
				if(record.date.equals(currentDate)) {
					holder.root.setBackgroundResource(R.drawable.icon_calendar_item_bg_checked);
					holder.date.setTextColor(Color.WHITE);
				} else {
					holder.root.setBackgroundResource(R.drawable.icon_calendar_item_bg_normal);
					if(record.hasRecords) {
						holder.date.setTextColor(Color.RED);
					} else {
						holder.date.setTextColor(Color.BLACK);
					}
				}
			}
		}

		holder.date.setText(String.valueOf(record.day));

		// Every branch sets both the text and the background, so a recycled cell never keeps the
		// previous day's note. Only the cell flagged isFirstNote1 shows the note text; later days
		// of the same note get the translucent gray band without text, so a note spanning several
		// days reads as one bar.
		if(record.note1 != null) {
			if(record.isFirstNote1) {
				holder.note1.setText(record.note1.content);
			} else {
				holder.note1.setText("");
			}
			holder.note1.setBackgroundColor(Color.parseColor("#50888888"));
		} else {
			holder.note1.setText("");
			holder.note1.setBackgroundColor(Color.TRANSPARENT);
		}

		// The second note slot follows the same rule with isFirstNote2.
		if(record.note2 != null) {
			if(record.isFirstNote2) {
				holder.note2.setText(record.note2.content);
			} else {
				holder.note2.setText("");
			}
			holder.note2.setBackgroundColor(Color.parseColor("#50888888"));
		} else {
			holder.note2.setText("");
			holder.note2.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	/**
	 * 视图标识类
	 */
	public static final class ViewHolder {
		public LinearLayout root;
		public TextView date;
		public ImageView flag;
		public TextView note1;
		public TextView note2;
	}
}

/*
 * Shows DailyTO log entries as a dated list in which consecutive entries with the same reportDate
 * share one date header. The header is hidden whenever the previous entry has the same date, so
 * grouping only works when same-date entries are adjacent. Each row shows the date without its day
 * part, the day number, a weekday name or "today", a background for today, weekend or weekday, an
 * upload icon and the content. Today's date and the weekday names are computed once, in the
 * constructor.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.DailyTO;
import com.nordenia.club.util.CommonUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * 日志中Item listAdapter
 * 
 */
public class DailyAdapter<T> extends ArrayAdapter<DailyTO> implements BaseInfo {

	private int viewResourceId;
	private Context context;
	private ArrayList<DailyTO> records;
	private String today;
	/**
	 * Indexed by dayOfWeek, with 0 for Sunday through 6 for Saturday. A dayOfWeek outside 0..6
	 * throws an ArrayIndexOutOfBoundsException when the row is drawn.
	 */
	private String[] dayNames;

	public DailyAdapter(Context context, int textViewResourceId,
			ArrayList<DailyTO> objects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;

		// 初始化dayNames
		this.dayNames = new String[] { context.getString(R.string.str_sunday),
				context.getString(R.string.str_monday),
				context.getString(R.string.str_tuesday),
				context.getString(R.string.str_wednesday),
				context.getString(R.string.str_thursday),
				context.getString(R.string.str_friday),
				context.getString(R.string.str_saturday) };

		// 初始化today
		GregorianCalendar calendar = new GregorianCalendar();
		// Formatted as yyyy-MM-dd so it can be compared with reportDate using equals.
		today = CommonUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
	}

	public void setData(ArrayList<DailyTO> records) {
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

			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.content = (TextView) convertView
					.findViewById(R.id.text_content);

			holder.week = (TextView) convertView.findViewById(R.id.text_week);
			holder.day = (TextView) convertView.findViewById(R.id.text_day);
			holder.layoutWD = ((LinearLayout) convertView
					.findViewById(R.id.layout_date));

			holder.uploaded = (ImageView) convertView
					.findViewById(R.id.image_uploaded);
			holder.dateSapce = ((LinearLayout) convertView
					.findViewById(R.id.linear_date_space));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 记录行数据处理
		DailyTO record = records.get(position);
		String strDate = record.reportDate;
		// reportDate must contain a hyphen. With none, index is -1 and substring throws. For a
		// yyyy-MM-dd value, substring(0, index) keeps yyyy-MM, and the day is shown separately.
		int index = strDate.lastIndexOf("-");
		int week = record.dayOfWeek;
		holder.date.setText(strDate.substring(0, index));
		holder.day.setText(String.valueOf(record.day));
		// The today check comes first, so today's row gets the today label and its own background
		// even when it falls on a weekend.
		if (today.equals(strDate)) {
			holder.week.setText(context.getString(R.string.str_today)); // 为今天的日期
			holder.dateSapce.setBackgroundResource(R.drawable.icon_date_after_tomarrow);
		} else {
			holder.week.setText(dayNames[week]);
			// Weekend means index 0 (Sunday) or 6 (Saturday).
			if (week == 0 || week == 6) {
				holder.dateSapce
						.setBackgroundResource(R.drawable.icon_date_weekend);
			} else {
				holder.dateSapce
						.setBackgroundResource(R.drawable.icon_date_norma);
			}
		}

		int uploaded = record.uploaded;
		String content = record.content;
		// The upload icon shows only when uploaded is nonzero and the content is non-null and
		// non-empty. An uploaded entry with empty content shows no icon.
		if (uploaded == 0 || content == null || "".equals(content)) {
			holder.uploaded.setVisibility(View.INVISIBLE);
		} else {
			holder.uploaded.setVisibility(View.VISIBLE);
		}

		// Compares with the previous entry only. The first row always shows its header, and
		// INVISIBLE keeps the header's space so the rows stay aligned.
		if (position - 1 >= 0) {
			DailyTO temp = records.get(position - 1);
			if (strDate.equals(temp.reportDate)) {
				holder.layoutWD.setVisibility(View.INVISIBLE);
			} else {
				holder.layoutWD.setVisibility(View.VISIBLE);
			}
		} else {
			holder.layoutWD.setVisibility(View.VISIBLE);
		}
		// Null content is shown as empty text. The trailing newline adds an extra line below the
		// text.
		holder.content.setText((content == null ? "" : content) + "\n");

		return convertView;
	}

	private static final class ViewHolder {
		public LinearLayout layoutWD;
		public TextView date;
		public TextView content;
		public TextView week;
		public TextView day;
		public ImageView uploaded;
		public LinearLayout dateSapce;
	}

}

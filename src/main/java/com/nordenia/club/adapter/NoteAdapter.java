/*
 * Binds notes to list rows with a day-of-month badge, a weekday or relative-day label, and icons
 * for the upload and star states. The constructor works out the yyyy-MM-dd strings for today,
 * tomorrow and the day after, and loads the active user once. getView compares each note's date
 * string against those strings to choose the label and badge background. The date block appears
 * only on the first note of each date. setData refills the shared list in place.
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
import com.nordenia.club.biz.NoteBiz;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NoteAdapter<T> extends ArrayAdapter<NoteTO> implements BaseInfo {

	private ArrayList<NoteTO> records;
	private Context context;
	private int viewResourceId;
	/**
	 * Indexed by NoteTO.dayOfWeek, where 0 is Sunday and 6 is Saturday, which the weekend check
	 * relies on.
	 */
	private String[] dayNames;

	/**
	 * Computed once in the constructor, so they refer to the day the adapter was created.
	 */
	private String today;
	private String tomarrow;
	private String afterTomarrow;
	
	/**
	 * Loaded once; when it is null the upload icon stays hidden for every note.
	 */
	private User activeUser;

	public NoteAdapter(Context context, int textViewResourceId,
			ArrayList<NoteTO> objects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;

		dayNames = new String[] { context.getString(R.string.str_sunday),
				context.getString(R.string.str_monday),
				context.getString(R.string.str_tuesday),
				context.getString(R.string.str_wednesday),
				context.getString(R.string.str_thursday),
				context.getString(R.string.str_friday),
				context.getString(R.string.str_saturday) };

		GregorianCalendar g = new GregorianCalendar();
		today = CommonUtils.formatDate(g.getTime(),
				"yyyy-MM-dd");

		// 明天
		g.add(Calendar.DAY_OF_MONTH, 1);
		// The same calendar moves forward one day at a time, so the day after tomorrow is reached
		// by a second add.
		tomarrow = CommonUtils.formatDate(g.getTime(),
				"yyyy-MM-dd");

		// 后天
		g.add(Calendar.DAY_OF_MONTH, 1);
		afterTomarrow = CommonUtils.formatDate(
				g.getTime(), "yyyy-MM-dd");
		
		
		NoteBiz noteBiz = new NoteBiz(context);
		activeUser = noteBiz.getActiveUser();
	}

	/**
	 * 重新设置加载后的数据源
	 */
	public void setData(ArrayList<NoteTO> objects) {
		this.records.clear();
		this.records.addAll(objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);

			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.content = (TextView) convertView
					.findViewById(R.id.text_content);
			holder.week = (TextView) convertView.findViewById(R.id.text_week);
			holder.day = (TextView) convertView.findViewById(R.id.text_day);

			holder.callName = (TextView) convertView.findViewById(R.id.text_call_name);

			holder.layoutWD = (LinearLayout) convertView
					.findViewById(R.id.layout_date);
			holder.uploaded = (ImageView) convertView
					.findViewById(R.id.image_uploaded);
			holder.stared = (ImageView) convertView.findViewById(R.id.image_stared);
			holder.dateSapce = (LinearLayout) convertView
					.findViewById(R.id.linear_date_space);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoteTO record = records.get(position);

		String date = record.date;
		// For a yyyy-MM-dd string, the part before the last hyphen, the year and month, goes in
		// the date view, and the day number is shown separately.
		int idx = date.lastIndexOf("-");

		int dayOfWeek = record.dayOfWeek;
		holder.date.setText(date.substring(0, idx));
		
		holder.day.setText(String.valueOf(record.day));

		// Today, tomorrow and the day after get relative labels and the same badge; any other date
		// shows its weekday, with a weekend badge for Sunday and Saturday.
		if (today.equals(date)) {
			holder.week.setText(context.getString(R.string.str_today));
			holder.dateSapce
					.setBackgroundResource(R.drawable.icon_date_after_tomarrow);
		} else if (tomarrow.equals(date)) {
			holder.week.setText(context.getString(R.string.str_tomarrow));
			holder.dateSapce
					.setBackgroundResource(R.drawable.icon_date_after_tomarrow);
		} else if (afterTomarrow.equals(date)) {
			holder.week.setText(context.getString(R.string.str_after_tomarrow));
			holder.dateSapce
					.setBackgroundResource(R.drawable.icon_date_after_tomarrow);
		} else {
			holder.week.setText(dayNames[dayOfWeek]);
			if (dayOfWeek == 0 || dayOfWeek == 6) {
				holder.dateSapce
						.setBackgroundResource(R.drawable.icon_date_weekend);
			} else {
				holder.dateSapce
						.setBackgroundResource(R.drawable.icon_date_norma);
			}
		}

		// 判断是否是同一天，只显示第一个
		if (position - 1 >= 0) {
			NoteTO preRecord = records.get(position - 1);
			if (date.equals(preRecord.date)) {
				// INVISIBLE rather than GONE keeps the space of the hidden date block in the row.
				holder.layoutWD.setVisibility(View.INVISIBLE);
			} else {
				holder.layoutWD.setVisibility(View.VISIBLE);
			}
		} else {
			holder.layoutWD.setVisibility(View.VISIBLE);
		}

		// 1 => 有更新未上传，0 => 未更新已上传
		int uploadState = record.uploaded;
		String content = record.content;

		// The call name row collapses when the name is empty.
		if (!CommonUtils.isEmptyStr(record.callName)) {
			holder.callName.setVisibility(View.VISIBLE);
			holder.callName.setText(record.callName);
		} else {
			holder.callName.setVisibility(View.GONE);
		}
		
		// 备忘录有内容且已经登录，才是未上传状态
		if (uploadState != 0 && content != null
				&& !("".equals(content)) && activeUser != null) {
			// The upload icon needs all three conditions: a nonzero flag, non-empty content and an
			// active user.
			holder.uploaded.setVisibility(View.VISIBLE);
		} else {
			holder.uploaded.setVisibility(View.INVISIBLE);
		}
		
		
		if(record.stared == 1) {
			holder.stared.setVisibility(View.VISIBLE);
		} else {
			holder.stared.setVisibility(View.INVISIBLE);
		}

		// isTemp 为 1 时灰色，status 为 1 时红色，其余黑色
		if (record.isTemp == 1) {
			holder.content.setTextColor(Color.GRAY);
		} else if (record.status == 1) {
			holder.content.setTextColor(Color.RED);
		} else {
			holder.content.setTextColor(Color.BLACK);
		}
		// The text colour set above follows a fixed order: the temporary flag wins over status.
		holder.content.setText(content + "\n");

		return convertView;
	}

	private static final class ViewHolder {
		public TextView date;
		public TextView content;
		public TextView week;
		public TextView day;
		public TextView callName;
		public ImageView uploaded;
		public ImageView stared;
		public LinearLayout layoutWD;
		public LinearLayout dateSapce;
	}

	@Override
	public long getItemId(int position) {
		NoteTO item = getItem(position);
		// Returns the note's id rather than its list position.
		return item.id;
	}

}

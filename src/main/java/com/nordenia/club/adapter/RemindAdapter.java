/*
 * Renders reminders as dated rows whose date column shows the date text, weekday name and day
 * number, with a flag icon on rows that are marked uploaded and have content. A row hides its date
 * column when its date matches the row above, so the list reads as date groups only if records
 * arrive ordered by date. Row views are reused through a ViewHolder kept in the view tag.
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
import com.nordenia.club.to.RemindTO;

import java.util.ArrayList;

public class RemindAdapter<T> extends ArrayAdapter<RemindTO> implements BaseInfo {

	private ArrayList<RemindTO> reminds;
	private Context context;
	private int viewResourceId;
	private String[] dayNames;
	
	public RemindAdapter(Context context,int textViewResourceId, ArrayList<RemindTO> notes) {
		super(context,textViewResourceId,notes);
		this.reminds = notes;
		this.context = context;
		this.viewResourceId = textViewResourceId;
		// The order matters: index 0 is Sunday through 6 for Saturday, matching how dayOfWeek
		// indexes this array and the weekend test in getView.
		dayNames = new String[]{	context.getString(R.string.str_sunday),
									context.getString(R.string.str_monday),
									context.getString(R.string.str_tuesday),
									context.getString(R.string.str_wednesday),
									context.getString(R.string.str_thursday),
									context.getString(R.string.str_friday),
									context.getString(R.string.str_saturday)};
	}
	
	public void setData(ArrayList<RemindTO> records) {
		reminds.clear();
		reminds.addAll(records);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			
			convertView = inflater.inflate(viewResourceId, null);
			
			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.content = (TextView) convertView.findViewById(R.id.text_content);
			holder.week = (TextView) convertView.findViewById(R.id.text_week);
			holder.day = (TextView) convertView.findViewById(R.id.text_day);
			holder.layoutWD = (LinearLayout) convertView.findViewById(R.id.layout_date);
			holder.uploaded = (ImageView) convertView.findViewById(R.id.image_uploaded);
			holder.dateSapce = (LinearLayout) convertView.findViewById(R.id.linear_date_space);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		RemindTO remind = reminds.get(position);
		String date = remind.date;
		// The date text is cut at its last dash, so for a value with three dash-separated parts
		// only the first two are shown, and the day number goes in its own view.
		int splitIndex = date.lastIndexOf("-");
		int week = remind.dayOfWeek;

		holder.date.setText(date.substring(0, splitIndex));
		holder.week.setText(dayNames[week]);
		holder.day.setText(String.valueOf(remind.day));
		
		// Indexes 0 and 6 (Sunday and Saturday) get the weekend background; every other day gets
		// the normal one.
		if(week == 0 || week == 6){
			holder.dateSapce.setBackgroundResource(R.drawable.icon_date_weekend);
		}else{
			holder.dateSapce.setBackgroundResource(R.drawable.icon_date_norma);
		}
		
		// The first row always shows its date column. Later rows hide it when their date string
		// equals the previous row's, using INVISIBLE so the space stays and the content lines up.
		if(position - 1 >= 0){
			
			RemindTO preRemind = reminds.get(position - 1);
			if(date.equals(preRemind.date)){
				holder.layoutWD.setVisibility(View.INVISIBLE);
			}else{
				holder.layoutWD.setVisibility(View.VISIBLE);
			}
		}else{
			holder.layoutWD.setVisibility(View.VISIBLE);
		}
		
		int uploaded = remind.uploaded;
		String content = remind.content;
		// The icon shows only when uploaded is nonzero and the content is non-empty. Otherwise it
		// is hidden but still takes its space.
		if(uploaded != 0 && (content != null && !"".equals(content) )){
			holder.uploaded.setVisibility(View.VISIBLE);
			holder.uploaded.setBackgroundResource(R.drawable.unupload);
		}else{
			
			holder.uploaded.setVisibility(View.INVISIBLE);
		}
			
		holder.content.setText(content + "\n");
		
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the record's own id rather than the position.
		return getItem(position).id;
	}
	
	//静态内部类，声明一个器类元素的变量，这样节约了每次从布局里面获取图片和文字（findViewById()函数执行会影响性能）所需的CPU时间和内存
	private final static class ViewHolder {
		public TextView date;
		public TextView week;
		public TextView day;
		public ImageView uploaded;
		public TextView content;
		public LinearLayout layoutWD;
		public LinearLayout dateSapce;
	}
}

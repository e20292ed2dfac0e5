package com.nordenia.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.RemindTO;

import java.util.ArrayList;

/**
 * 提醒日历中当天提醒 listAdapter
 * 
 */
public class CalendarRemindListAdapter<T> extends ArrayAdapter<RemindTO> implements
		BaseInfo {

	private int viewResourceId;
	private Context context;
	private ArrayList<RemindTO> records;

	public CalendarRemindListAdapter(Context context, int textViewResourceId,
			ArrayList<RemindTO> objects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
	}

	public void setData(ArrayList<RemindTO> records) {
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

			holder.content = (TextView) convertView
					.findViewById(R.id.text_content);
			holder.flag = (ImageView) convertView.findViewById(R.id.img_flag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RemindTO remind = records.get(position);
		holder.content.setText(remind.content);
		// The flag marks reminds that ring an alarm; INVISIBLE keeps the text in place.
		if (remind.isAlarm == 1) {
			holder.flag.setVisibility(View.VISIBLE);
		} else {
			holder.flag.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	private static final class ViewHolder {
		public TextView content;
		public ImageView flag;
	}

}

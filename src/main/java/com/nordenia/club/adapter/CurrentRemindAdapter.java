/*
 * Lists RemindTO items by their content text. It reports each item's own id as the row id, so item
 * click callbacks receive the reminder id instead of the position. setData replaces the contents
 * of the list shared with ArrayAdapter without creating a new list.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.RemindTO;

import java.util.ArrayList;

/**
 * 提醒 当天执行 listAdapter
 * 
 */
public class CurrentRemindAdapter<T> extends ArrayAdapter<RemindTO> implements
		BaseInfo {

	private int viewResourceId;
	private Context context;
	private ArrayList<RemindTO> reminds;

	public CurrentRemindAdapter(Context context, int textViewResourceId,
			ArrayList<RemindTO> objects) {
		super(context, textViewResourceId, objects);
		this.reminds = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
	}

	/**
	 * Clears and then refills the shared list. Passing the adapter's own list therefore leaves it
	 * empty.
	 */
	public void setData(ArrayList<RemindTO> records) {
		reminds.clear();
		reminds.addAll(records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);

			holder.content = (TextView) convertView
					.findViewById(R.id.text_current_remind_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The same list backs getItem, so the row text and getItemId always refer to the same
		// reminder.
		RemindTO remind = reminds.get(position);

		holder.content.setText(remind.content);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	private static final class ViewHolder {
		public TextView content;
	}

}

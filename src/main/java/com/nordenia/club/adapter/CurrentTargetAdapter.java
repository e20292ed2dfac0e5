/*
 * Lists Target items by their content text, reusing the same row text view id as the reminder
 * list. Each row's id is the target's own id, not its position. setData replaces the contents of
 * the list shared with ArrayAdapter in place.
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
import com.nordenia.club.vo.Target;

import java.util.ArrayList;

/**
 * 今日目标 listAdapter
 * 
 */
public class CurrentTargetAdapter<T> extends ArrayAdapter<Target> implements
		BaseInfo {

	private int viewResourceId;
	private Context context;
	private ArrayList<Target> targets;

	public CurrentTargetAdapter(Context context, int textViewResourceId,
			ArrayList<Target> objects) {
		super(context, textViewResourceId, objects);
		this.targets = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
	}

	/**
	 * Clears and then refills the shared list. Passing the adapter's own list therefore leaves it
	 * empty.
	 */
	public void setData(ArrayList<Target> records) {
		targets.clear();
		targets.addAll(records);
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

		// Targets are read by position from the list that also backs getItem.
		Target target = targets.get(position);

		holder.content.setText(target.content);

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

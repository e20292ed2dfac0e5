package com.nordenia.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.vo.Remind;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 闹钟响铃时的提醒列表 listAdapter. Each row has a check box telling whether that remind is
 * snoozed; all start checked. The flags are kept in an array parallel to the list, so they
 * survive row recycling.
 */
public class RemindBeepTimerAdapter extends ArrayAdapter<Remind> implements BaseInfo {

	private int viewResourceId;
	private Context context;
	private ArrayList<Remind> reminds;
	private boolean[] alarmFlags;

	public RemindBeepTimerAdapter(Context context, int textViewResourceId,
			ArrayList<Remind> objects) {
		super(context, textViewResourceId, objects);
		this.reminds = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
		this.alarmFlags = new boolean[objects.size()];
		Arrays.fill(alarmFlags, true);
	}

	/**
	 * 是否再次提醒, index j for the j-th remind.
	 */
	public boolean[] getAlarmFlags() {
		return alarmFlags;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);

			holder.check = (CheckBox) convertView.findViewById(R.id.check_choose);
			holder.content = (TextView) convertView.findViewById(R.id.text_content);
			final ViewHolder rowHolder = holder;
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					alarmFlags[rowHolder.position] = isChecked;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rowHolder.check.toggle();
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is set before setChecked, so the listener writes this row's flag.
		holder.position = position;
		holder.check.setChecked(alarmFlags[position]);
		holder.content.setText(reminds.get(position).content);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	private static final class ViewHolder {
		public int position;
		public CheckBox check;
		public TextView content;
	}

}

/*
 * Binds NoteTO records to list rows. Each row shows the note's content and shows or hides a flag
 * image according to the stared field. The adapter keeps the same list it passed to ArrayAdapter,
 * so setData refills that shared list in place and does not itself notify the list that the data
 * changed.
 */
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
import com.nordenia.club.to.NoteTO;

import java.util.ArrayList;

/**
 * 记事本中日历Item listAdapter
 * 
 */
public class CalendarNoteListAdapter<T> extends ArrayAdapter<NoteTO> implements
		BaseInfo {

	private int viewResourceId;
	private Context context;
	private ArrayList<NoteTO> records;

	public CalendarNoteListAdapter(Context context, int textViewResourceId,
			ArrayList<NoteTO> objects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
	}

	/**
	 * The list is cleared before the copy. If the caller passes this adapter's own list, clear
	 * empties it first and nothing is added back.
	 */
	public void setData(ArrayList<NoteTO> records) {
		this.records.clear();
		this.records.addAll(records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Children are inflated and looked up only once for each new row view. Recycled views get
		// their holder back from the tag.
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

		NoteTO record = records.get(position);
		holder.content.setText(record.content);
		// A stared value of 0 hides the flag with INVISIBLE, so it keeps its space. Any other
		// value shows it. Both branches are needed because a recycled view keeps its previous
		// visibility.
		if (record.stared == 0) {
			holder.flag.setVisibility(View.INVISIBLE);
		} else {
			holder.flag.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static final class ViewHolder {
		public TextView content;
		public ImageView flag;
	}

}

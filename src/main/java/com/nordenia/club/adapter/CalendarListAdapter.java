/*
 * Shows a list of notes, each row a line of text and a star image. The text colour comes from two
 * flags tested in order, and the star shows for any nonzero stared value. setData refills the
 * constructor's list in place; clear() runs first, so the argument must be a different list
 * object.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.graphics.Color;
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
 * 便笺列表适配器
 */
public class CalendarListAdapter<T> extends ArrayAdapter<NoteTO> implements BaseInfo {
	// 上下文
	private Context context;
	// 数据集
	private ArrayList<NoteTO> records;
	// 视图资源id
	private int viewResourceId;

	public CalendarListAdapter(Context context, int viewResourceId, ArrayList<NoteTO> records) {
		super(context, viewResourceId, records);
		this.records = records;
		this.context = context;
		this.viewResourceId = viewResourceId;
	}

	/**
	 * 设置数据集
	 * @param records
	 */
	public void setData(ArrayList<NoteTO> records) {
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

			holder.content = (TextView) convertView.findViewById(R.id.text_content);
			holder.flag = (ImageView) convertView.findViewById(R.id.img_flag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoteTO record = records.get(position);
		// isTemp is tested first, so a temporary note is gray even when status is 1; status 1
		// alone gives red, and anything else gives black.
		if(record.isTemp == 1) {
			holder.content.setTextColor(Color.GRAY);
		} else if(record.status == 1) {
			holder.content.setTextColor(Color.RED);
		} else {
			holder.content.setTextColor(Color.BLACK);
		}
		holder.content.setText(record.content);

		// INVISIBLE keeps the star's space, so text lines up whether a row is starred or not.
		if(record.stared == 0) {
			holder.flag.setVisibility(View.INVISIBLE);
		} else {
			holder.flag.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 视图标识类
	 */
	private static final class ViewHolder {
		/**
		 * Filled once when the row is inflated and reattached from the tag when the row is
		 * recycled.
		 */
		public TextView content;
		public ImageView flag;
	}
}

/*
 * Shows local types by name and colours a row red when the type differs from a second list. A type
 * differs when the entry with the same remoteId has a different name, or when no entry shares its
 * remoteId and none shares its name. When a differing row is bound, getView sends a broadcast and
 * sets isHaveDifferent, and setData resets that flag. The row layout uses the same view ids as the
 * account comparison rows.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.TypeTO;

import java.util.ArrayList;

/**
 * 服务器和本地类型数据对比时Item Adapter
 * 
 */
public class DataSameTypeAdapter<T> extends ArrayAdapter<TypeTO> implements
		BaseInfo {
	private int viewResourceId;
	private Context context;
	private ArrayList<TypeTO> records;
	private ArrayList<TypeTO> recordsCompare;
	private boolean isHaveDifferent; // 数据是否有差异标记

	public DataSameTypeAdapter(Context context, int textViewResourceId,
			ArrayList<TypeTO> objects, ArrayList<TypeTO> compareObjects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.recordsCompare = compareObjects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
		isHaveDifferent = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);

			holder.typeName = (TextView) convertView
					.findViewById(R.id.text_account);
			holder.money = (TextView) convertView.findViewById(R.id.text_money);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TypeTO to = records.get(position);

		holder.typeName.setText(to.typeName);
		// The amount view is cleared because types have no balance, and a recycled view would
		// otherwise keep old text.
		holder.money.setText("");
		// The broadcast is sent every time a differing row is bound, including when the same row
		// is redrawn.
		if (isDifferent(to)) {
			isHaveDifferent = true;
			context.sendBroadcast(new Intent("com.nordenia.club.FINANCIAL.DATASAME"));
			holder.typeName.setTextColor(Color.RED);
		} else {
			holder.typeName.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	public void setData(ArrayList<TypeTO> records,
			ArrayList<TypeTO> recordsCompare) {

		// The reset comes first, so the flag reflects only rows bound after the new data is set.
		this.isHaveDifferent = false;
		this.records.clear();
		this.records.addAll(records);
		this.recordsCompare.clear();
		this.recordsCompare.addAll(recordsCompare);
	}

	public boolean isHaveDifferent() {
		return isHaveDifferent;
	}

	/**
	 * 与对比数据比较类型，有差异时返回true
	 */
	private boolean isDifferent(TypeTO to) {
		boolean flag = false;

		// 根据remoteId判断是否已有相一致的数据,如果有则再根据类型名判断
		for (TypeTO toTemp : recordsCompare) {
			// A remoteId match decides the result on its own. Names are compared ignoring case, so
			// "Food" against "food" counts as the same.
			if (toTemp.remoteId == to.remoteId) {
				flag = toTemp.typeName.equalsIgnoreCase(to.typeName) ? false
						: true;
				return flag;
			}
		}

		// 否则根据typeName判断，没有同名类型则为新添类型
		for (TypeTO toTemp : recordsCompare) {
			// Without a remoteId match, any type in the compare list with the same name, ignoring
			// case, counts as the same.
			if (toTemp.typeName.equalsIgnoreCase(to.typeName)) {
				return false;
			}
		}
		// Reached when neither loop matched, which includes an empty compare list, so that type is
		// treated as new and different.
		return true;
	}

	private static final class ViewHolder {
		public TextView typeName;
		public TextView money;
	}
}

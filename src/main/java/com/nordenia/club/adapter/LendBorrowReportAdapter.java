/*
 * Fills each row of the debt report from a map with six text columns. View lookups are cached in a
 * ViewHolder stored as the row's tag. The totals row is recognised by its name and drawn in bold.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 债务报表
 */
public class LendBorrowReportAdapter<T> extends ArrayAdapter<HashMap<String, Object>> implements
		BaseInfo {

	/**
	 * The list passed to the superclass, refilled in place by setData; call notifyDataSetChanged
	 * afterwards.
	 */
	private ArrayList<HashMap<String, Object>> records;
	private Context context;
	private int viewResourceId;

	public LendBorrowReportAdapter(Context context, int textViewResourceId,
			ArrayList<HashMap<String, Object>> objects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
	}

	/**
	 * 重新设置加载后的数据源
	 */
	public void setData(ArrayList<HashMap<String, Object>> objects) {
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

			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			holder.text_lend = (TextView) convertView.findViewById(R.id.text_lend);
			holder.text_borrow = (TextView) convertView.findViewById(R.id.text_borrow);
			holder.text_receivables = (TextView) convertView.findViewById(R.id.text_receivables);
			holder.text_repayment = (TextView) convertView.findViewById(R.id.text_repayment);
			holder.text_balance = (TextView) convertView.findViewById(R.id.text_balance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> hashmap = records.get(position);

		// Every one of the six keys must be present with a non-null value, or toString throws
		// NullPointerException; any value type is accepted and shown through its toString.
		String name = hashmap.get("text_name").toString();
		String lend = hashmap.get("text_lend").toString();
		String borrow = hashmap.get("text_borrow").toString();
		String receivables = hashmap.get("text_receivables").toString();
		String repayment = hashmap.get("text_repayment").toString();
		String balance = hashmap.get("text_balance").toString();

		holder.text_name.setText(name);
		holder.text_lend.setText(lend);
		holder.text_borrow.setText(borrow);
		holder.text_receivables.setText(receivables);
		holder.text_repayment.setText(repayment);
		holder.text_balance.setText(balance);

		// The totals row is detected by comparing its name with the localized sum label. Bold is
		// reset on other rows because the Paint belongs to a row view that may be recycled.
		if (name.equals(context.getString(R.string.str_sum))) {
			holder.text_name.getPaint().setFakeBoldText(true);
		} else {
			holder.text_name.getPaint().setFakeBoldText(false);
		}

		return convertView;
	}


	private static final class ViewHolder {
		public TextView text_name;
		public TextView text_lend;
		public TextView text_borrow;
		public TextView text_receivables;
		public TextView text_repayment;
		public TextView text_balance;
	}
}

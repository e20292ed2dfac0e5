/*
 * Shows the local accounts with their balances and colours each row by comparing it with a second
 * list. A match with an equal balance is black, a match with a different balance has a red amount,
 * and no match turns the whole row red. When a differing row is bound, getView sends a broadcast
 * and sets isHaveDifferent, and setData clears that flag. Because the flag is set only in getView,
 * it reflects only the rows drawn so far.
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
import com.nordenia.club.to.AccountTO;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 服务器和本地账户数据对比时Item Adapter
 * 
 */
public class DataSameAccountAdapter<T> extends ArrayAdapter<AccountTO>
		implements BaseInfo {
	private int viewResourceId;
	private Context context;
	private ArrayList<AccountTO> records;
	private ArrayList<AccountTO> recordsCompare;
	/**
	 * Uses the "0.00" pattern, so two decimals are always shown. For example, 12.5 becomes
	 * "12.50".
	 */
	private DecimalFormat dformat;
	private boolean isHaveDifferent; // 数据是否有差异标记
	private static final int COMPARE_FLAG_SAME = 0;
	private static final int COMPARE_FLAG_BALANCE = 1;
	/**
	 * These are the three results isDifferent can return, and getView switches on them.
	 */
	private static final int COMPARE_FLAG_ALL =2;

	public DataSameAccountAdapter(Context context, int textViewResourceId,
			ArrayList<AccountTO> objects, ArrayList<AccountTO> compareObjects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.recordsCompare = compareObjects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
		dformat = new DecimalFormat("0.00");
		isHaveDifferent = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);

			holder.account = (TextView) convertView
					.findViewById(R.id.text_account);
			holder.money = (TextView) convertView.findViewById(R.id.text_money);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AccountTO to = records.get(position);

		holder.account.setText(to.accountName);
		holder.money.setText(dformat.format(to.balance));

		// The broadcast is sent every time a differing row is bound, so scrolling the same row
		// back into view sends it again.
		switch (isDifferent(to)) {
		case COMPARE_FLAG_SAME:
			holder.account.setTextColor(Color.BLACK);
			holder.money.setTextColor(Color.BLACK);
			break;
		case COMPARE_FLAG_BALANCE:
			context.sendBroadcast(new Intent("com.nordenia.club.FINANCIAL.DATASAME"));
			isHaveDifferent = true;
			holder.account.setTextColor(Color.BLACK);
			holder.money.setTextColor(Color.RED);
			break;
		case COMPARE_FLAG_ALL:
			context.sendBroadcast(new Intent("com.nordenia.club.FINANCIAL.DATASAME"));
			isHaveDifferent = true;
			holder.account.setTextColor(Color.RED);
			holder.money.setTextColor(Color.RED);
			break;
		}
		return convertView;
	}

	public void setData(ArrayList<AccountTO> records,
			ArrayList<AccountTO> recordsCompare) {
		System.out.println("setData 弄为false");
		// The flag is reset before the lists are replaced, because the new data may have no
		// differences. It becomes true again only when getView binds a differing row.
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
	 * 与对比数据比较帐户，返回COMPARE_FLAG_*中的一个
	 */
	private int isDifferent(AccountTO to) {
		// 根据remoteId判断是否已有相一致的数据,如果有则再根据帐户余额判断
		for (AccountTO toTemp : recordsCompare) {
			// A remoteId match takes precedence over a name match. The first match decides the
			// result, and only the balances are then compared.
			if (toTemp.remoteId == to.remoteId) {
				return (toTemp.balance == to.balance) ? COMPARE_FLAG_SAME : COMPARE_FLAG_BALANCE;
			}
		}

		// 如果根据remoteId仍没找到 则根据帐户名判断
		for (AccountTO toTemp : recordsCompare) {
			// The name fallback ignores case, so "Cash" matches "cash". An empty compare list
			// skips both loops, and every account is reported as COMPARE_FLAG_ALL.
			if (toTemp.accountName.equalsIgnoreCase(to.accountName)) {
				return (toTemp.balance == to.balance) ? COMPARE_FLAG_SAME : COMPARE_FLAG_BALANCE;
			}
		}

		// 如果根据帐户名仍没找到，则该帐户名为新添帐户
		return COMPARE_FLAG_ALL;
	}

	private static final class ViewHolder {
		public TextView account;
		public TextView money;
	}
}

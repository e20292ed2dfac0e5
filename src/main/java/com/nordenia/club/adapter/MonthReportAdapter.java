/*
 * Shows one row per month, with its name, its formatted balance and a coloured bar. The bar's
 * width is the month's share of allBalance, the sum of absolute balances over all rows, applied to
 * the display width. The constructor and setData both recompute that sum, so bars stay
 * proportional after a reload. Rows look up their views on every bind instead of caching them.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.MonthTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows each month with its balance and a bar whose length is that month's share of the summed
 * absolute balances.
 */
public class MonthReportAdapter<T> extends ArrayAdapter<MonthTO> implements
		BaseInfo {

	private ArrayList<MonthTO> monthTOs;
	private Context ctx;
	private int viewResourceId;
	private int[] barColors;
	/**
	 * Display width in pixels, read once in the constructor; a bar for a month holding all the
	 * balance gets this full width.
	 */
	private int width;
	private double allBalance;
	private int length;

	@SuppressWarnings("deprecation")
	public MonthReportAdapter(Context context, int textViewResourceId, Display d,
			ArrayList<MonthTO> objects) {
		super(context, textViewResourceId, objects);
		this.monthTOs = objects;
		this.ctx = context;
		this.viewResourceId = textViewResourceId;
		this.width = d.getWidth();
		this.allBalance = 0;
		this.barColors = new int[] {
				R.color.bar_1,
				R.color.bar_2,
				R.color.bar_3,
				R.color.bar_4,
				R.color.bar_5,
				R.color.bar_6 };

		// Bar colours cycle by row position: position 7 gives 7 % 6 = 1, which is bar_2.
		length = barColors.length;

		// allBalance is the sum of absolute balances over all rows and scales every bar; setData recomputes it.
		for (MonthTO monthTO : objects) {
			allBalance += Math.abs(monthTO.balance);
		}
	}

	/**
	 * 重新设置已加载后的数据源
	 */
	public void setData(ArrayList<MonthTO> objects) {
		// Reset before summing, since the sum would otherwise build up across reloads.
		this.allBalance = 0;
		this.monthTOs.clear();
		this.monthTOs.addAll(objects);
		for (MonthTO monthTO : objects) {
			allBalance += Math.abs(monthTO.balance);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(viewResourceId, null);
		}

		MonthTO monthTO = monthTOs.get(position);
		// 月份
		TextView monthNameText = (TextView) convertView
				.findViewById(R.id.text_type_name);
		// Cases use Calendar's zero-based constants, so MonthTO.month must follow that numbering,
		// with January as 0.
		switch (monthTO.month) {
		case Calendar.JANUARY:
			monthNameText.setText(R.string.str_january);
			break;

		case Calendar.FEBRUARY:
			monthNameText.setText(R.string.str_february);
			break;

		case Calendar.MARCH:
			monthNameText.setText(R.string.str_march);
			break;

		case Calendar.APRIL:
			monthNameText.setText(R.string.str_april);
			break;

		case Calendar.MAY:
			monthNameText.setText(R.string.str_may);
			break;

		case Calendar.JUNE:
			monthNameText.setText(R.string.str_june);
			break;

		case Calendar.JULY:
			monthNameText.setText(R.string.str_july);
			break;

		case Calendar.AUGUST:
			monthNameText.setText(R.string.str_august);
			break;

		case Calendar.SEPTEMBER:
			monthNameText.setText(R.string.str_september);
			break;

		case Calendar.OCTOBER:
			monthNameText.setText(R.string.str_october);
			break;

		case Calendar.NOVEMBER:
			monthNameText.setText(R.string.str_november);
			break;

		case Calendar.DECEMBER:
			monthNameText.setText(R.string.str_december);
			break;
		}

		// 余额
		TextView monthBalanceText = (TextView) convertView
				.findViewById(R.id.text_type_balance);
		// A zero balance leaves the amount blank instead of showing "0.00".
		if (monthTO.balance != 0) {
			DecimalFormat nf = new DecimalFormat("0.00");
			monthBalanceText.setText(nf.format(monthTO.balance));
		} else {
			monthBalanceText.setText("");
		}

		// 余额条
		ImageView balanceBarImg = (ImageView) convertView
				.findViewById(R.id.img_banlance_bar);

		if (monthTO.revenues == 1) {
			// Example: balance 250, allBalance 1000, width 480 gives 120 px. A nonzero result
			// under 6 is raised to 6; negative balances use their absolute value.
			int w = (int) ((Math.abs(monthTO.balance) / allBalance) * width);
			// If every balance is 0, then allBalance is 0 and the division gives NaN, which casts
			// to 0; the zero-balance branch sets the width to 0 anyway.
			if (monthTO.balance != 0) {
				balanceBarImg.setMinimumWidth(w >= 6 ? w : 6);
				balanceBarImg.setMaxWidth(w >= 6 ? w : 6);
			} else {
				balanceBarImg.setMinimumWidth(0);
				balanceBarImg.setMaxWidth(0);
			}
			balanceBarImg.setMinimumHeight(6);
			balanceBarImg.setMaxHeight(6);
			// The colour follows the row position, not the calendar month.
			balanceBarImg.setBackgroundResource(barColors[position % length]);

		} else {
			int w = (int) ((Math.abs(monthTO.balance) / allBalance) * width);
			if (monthTO.balance != 0) {
				balanceBarImg.setMinimumWidth(w >= 6 ? w : 6);
				balanceBarImg.setMaxWidth(w >= 6 ? w : 6);
			} else {
				balanceBarImg.setMinimumWidth(0);
				balanceBarImg.setMaxWidth(0);
			}

			balanceBarImg.setMinimumHeight(6);
			balanceBarImg.setMaxHeight(6);
			balanceBarImg.setBackgroundResource(barColors[position % length]);
		}

		return convertView;
	}

}

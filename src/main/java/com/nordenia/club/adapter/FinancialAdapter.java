/*
 * Binds bill records to list rows and handles taps on them. getView inflates a row once, caches
 * its child views in a ViewHolder kept as the row's tag, and then fills every view again on each
 * bind, because a recycled row may still carry the colours and visibility of another bill type.
 * The date header appears only on the first row of each date. A tap opens the bill for editing
 * through an Activity result. A long press asks for confirmation, deletes the bill through
 * BillBiz, reloads the first page and refreshes the list through setData and notifyDataSetChanged.
 */
package com.nordenia.club.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.BillBiz;
import com.nordenia.club.to.BillTO;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FinancialAdapter<T> extends ArrayAdapter<BillTO> implements
		BaseInfo {

	/**
	 * The same list object that is handed to the superclass constructor; setData refills it in
	 * place instead of replacing the reference.
	 */
	private ArrayList<BillTO> records;
	private Context context;
	private int viewResourceId;
	/**
	 * Indexed by BillTO.dayOfWeek, so 0 must mean Sunday and 6 Saturday.
	 */
	private String[] dayNames;
	/**
	 * Used only by the long-press delete, to remove the bill and reload the list.
	 */
	private BillBiz billBiz;
	/**
	 * 灰色
	 */
	private int greyColor = Color.parseColor("#666666");

	public FinancialAdapter(Context context, int textViewResourceId,
			ArrayList<BillTO> objects) {
		super(context, textViewResourceId, objects);
		this.records = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;

		dayNames = new String[] { context.getString(R.string.str_sunday),
				context.getString(R.string.str_monday),
				context.getString(R.string.str_tuesday),
				context.getString(R.string.str_wednesday),
				context.getString(R.string.str_thursday),
				context.getString(R.string.str_friday),
				context.getString(R.string.str_saturday) };

		billBiz = new BillBiz(context);
	}

	/**
	 * 重新设置加载后的数据源
	 */
	public void setData(ArrayList<BillTO> objects) {
		// Mutates the shared list only; the caller must call notifyDataSetChanged afterwards, as
		// the delete handler does.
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

			holder.itemLinear = (LinearLayout) convertView
					.findViewById(R.id.linear_item);

			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.content = (TextView) convertView
					.findViewById(R.id.text_content);
			holder.account = (TextView) convertView
					.findViewById(R.id.text_account);
			holder.outAccount = (TextView) convertView
					.findViewById(R.id.text_out_account);

			holder.type = (TextView) convertView.findViewById(R.id.text_type);
			holder.money = (TextView) convertView.findViewById(R.id.text_money);
			holder.layoutWD = (LinearLayout) convertView
					.findViewById(R.id.layout_date);
			holder.uploaded = (ImageView) convertView
					.findViewById(R.id.image_uploaded);

			holder.divider = (ImageView) convertView
					.findViewById(R.id.img_divider);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BillTO record = records.get(position);

		final String date = record.date;
		int dayOfWeek = record.dayOfWeek;
		// A bill note is appended after the weekday, with its line breaks turned into spaces so it
		// stays on the date line.
		if (record.billNote != null) {
			String noteContent = record.billNote.content
					.replaceAll("\r?\n", " ");
			holder.date.setText(date + " " + dayNames[dayOfWeek] + " "
					+ noteContent);
		} else {
			holder.date.setText(date + " " + dayNames[dayOfWeek]);
		}

		// record.money is a string and must parse as a number, or this throws
		// NumberFormatException; "12.5" is shown as "12.50".
		double money = Double.parseDouble(record.money);
		DecimalFormat nf = new DecimalFormat("0.00");
		holder.money.setText(nf.format(money));

		String content = "";
		// 单据类型，1=收支单，2=转账单，3=期初（用于余额变更）单
		if (record.opType == 1) {
			holder.type.setVisibility(View.VISIBLE);
			holder.outAccount.setVisibility(View.GONE);

			holder.account.setTextColor(Color.BLACK);
			holder.account.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);

			// In an income/expense bill, revenues 0 is shown in grey and any other value in red.
			if (record.revenues == 0) {
				holder.money.setTextColor(greyColor);
			} else {
				holder.money.setTextColor(Color.RED);
			}

			holder.account.setText(record.account);
			holder.type.setText(record.type);
			content = record.content;

		} else if (record.opType == 2) {
			holder.outAccount.setVisibility(View.VISIBLE);
			holder.type.setVisibility(View.GONE);

			holder.account.setTextColor(Color.BLUE);
			holder.outAccount.setTextColor(Color.BLUE);
			holder.money.setTextColor(Color.BLUE);

			holder.account.setText(record.account);
			// Transfers show the source account, a right arrow, and the target account in
			// outAccount.
			holder.account.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(R.drawable.icon_right_arrow),
					null);

			holder.outAccount.setText(record.outAccount);
			holder.money.setText(nf.format(money));

			content = record.content;

		} else if (record.opType == 3) {
			holder.type.setVisibility(View.VISIBLE);
			holder.outAccount.setVisibility(View.GONE);

			holder.account.setTextColor(Color.BLACK);
			holder.account.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);

			holder.money.setTextColor(greyColor);
			holder.account.setText(record.account);
			holder.type.setText(record.type);

			// Balance bills get a fixed label in front of their own content.
			content = context.getString(R.string.str_set_balance)
					+ record.content;
		}

		// Empty content shrinks the view to a single blank line; otherwise the text may wrap
		// freely and gets a trailing line break.
		if ("".equals(content) || content == null) {
			holder.content.setMaxLines(1);
			holder.content.setText("");
		} else {
			holder.content.setMaxLines(Integer.MAX_VALUE);
			holder.content.setText(content + "\n");
		}

		// The date header shows only when this row's date differs from the previous row's;
		// otherwise a divider replaces it. Dates A, A, B give header, divider, header.
		if (position - 1 >= 0) {
			BillTO preRecord = records.get(position - 1);
			if (date.equals(preRecord.date)) {
				holder.layoutWD.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.layoutWD.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
			}

		} else {
			holder.layoutWD.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);
		}

		int uploadState = record.uploaded;

		// Any nonzero upload flag shows the unupload icon; zero hides the icon.
		if (uploadState != 0) {
			holder.uploaded.setVisibility(View.VISIBLE);
			holder.uploaded.setBackgroundResource(R.drawable.unupload);
		} else {
			holder.uploaded.setVisibility(View.GONE);
			holder.uploaded.setBackgroundResource(R.drawable.uploaded);
		}

		// Listeners are attached again on every bind and capture this bind's position, so the item
		// is looked up when the tap happens.
		holder.itemLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BillTO billTO = (BillTO) getItem(position);
				// 如果是期初单据
				if (billTO.opType == 3) {
					// Balance bills cannot be edited.
					Toast.makeText(context,
							R.string.message_update_balance_bill_refused, Toast.LENGTH_SHORT)
							.show();
				} else {
					Bundle bundle = new Bundle();
					// The bill travels as a Serializable extra under "key_bill". The cast means
					// the adapter must be built with an Activity context, which receives
					// CODE_REQUEST_UPDATE_FINANCIAL in its result callback.
					bundle.putSerializable("key_bill", billTO.getBill());
					Intent intent = new Intent("com.nordenia.club.FINANCIAL");
					intent.putExtras(bundle);
					((Activity) (context)).startActivityForResult(intent, CODE_REQUEST_UPDATE_FINANCIAL);
				}
			}
		});

		holder.itemLinear.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				BillTO billTO = (BillTO) getItem(position);
				final int finalId = billTO.id;

				AlertDialog.Builder confirm = new AlertDialog.Builder(context);
				confirm.setIcon(android.R.drawable.ic_dialog_alert);
				confirm.setTitle(R.string.message_del_confirm);

				// 确定按钮
				confirm.setPositiveButton(context.getString(R.string.str_confirm), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// After the delete, only page 0 is reloaded into the adapter, so any later
						// pages loaded before the delete are dropped from the list.
						billBiz.deleteFromBill(finalId);
						ArrayList<BillTO> bills = new ArrayList<BillTO>();
						bills = billBiz.getBillByPage(bills, 0);
						setData(bills);
						notifyDataSetChanged();
					}
				});

				// 取消按钮
				confirm.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

				confirm.create().show();
				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				return true;

			}
		});

		return convertView;
	}

	private static final class ViewHolder {
		public TextView date;
		public TextView content;
		public TextView account;
		public TextView type;
		public TextView money;
		public TextView outAccount;
		public LinearLayout layoutWD;
		public ImageView uploaded;
		public LinearLayout itemLinear;
		public ImageView divider;
	}

	@Override
	public long getItemId(int position) {
		// Returns the bill's database id rather than its list position.
		BillTO item = getItem(position);
		return item.id;
	}
}

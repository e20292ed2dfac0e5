/*
 * Fills an expandable list with accounts: each account is one group row showing its name and
 * balance, and each group has exactly one child row holding update, pay-cash and transfer buttons.
 * The adapter keeps the list passed to its constructor, and setData refills that same list in
 * place. The buttons start other screens with startActivityForResult on the context cast to
 * Activity, each with its own request code, so the context must be an Activity and its
 * onActivityResult receives the outcome. Group and child ids both come from the account id and are
 * declared stable.
 */
package com.nordenia.club.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.AccountTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Account;
import com.nordenia.club.vo.Bill;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 账户适配器类
 */
public class AccountAdapter extends BaseExpandableListAdapter implements BaseInfo {
	// 选择的账户
	private Account choosedAccount;
	// 选择的位置
	private int choosedPosition;
	// 上下文对象
	private Context ctx;
	// 分组部件资源id
	private int groupResourceId;
	// 子部件资源id
	private int childResourceId;
	// 数据
	private ArrayList<AccountTO> accounts;

	public AccountAdapter(Context context, int groupResourceId, int childResourceId, ArrayList<AccountTO> accounts) {
		this.ctx = context;
		this.groupResourceId = groupResourceId;
		this.childResourceId = childResourceId;
		this.accounts = accounts;
	}

	/**
	 * 设置数据集
	 * @param accounts
	 */
	public void setData(ArrayList<AccountTO> accounts) {
		// clear() runs before addAll, so the argument must be a different list object; passing the
		// backing list itself would leave it empty. setData does not call notifyDataSetChanged, so
		// callers must do so afterwards.
		this.accounts.clear();
		this.accounts.addAll(accounts);
	}

	@Override
	public int getGroupCount() {
		return accounts.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each account has exactly one child, the button row, for any groupPosition.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return accounts.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child has no data of its own and returns the same account as its group.
		return accounts.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		AccountTO vo = null;
		// An empty list yields id 0 instead of indexing into it; otherwise the account's id is
		// used, and because hasStableIds returns true no two accounts may share an id.
		if(accounts.size() > 0) {
			vo = accounts.get(groupPosition);
		}
		return vo == null?0:vo.id;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		AccountTO vo = null;
		if(accounts.size() > 0) {
			vo = accounts.get(groupPosition);
		}
		return vo == null?0:vo.id;
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids let the list match groups by id across notifyDataSetChanged, relying on the
		// ids from getGroupId above.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			holder = new ViewHolder();
			convertView = inflater.inflate(groupResourceId, null);

			holder.accountName = (TextView) convertView.findViewById(R.id.text_account_name);
			holder.balance = (TextView) convertView.findViewById(R.id.text_balance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.accountName.setText(accounts.get(groupPosition).accountName);
		double balanceTemp = accounts.get(groupPosition).balance;
		// Always two decimals, e.g. 1234.5 prints "1234.50" and 7 prints "7.00".
		DecimalFormat nf = new DecimalFormat("0.00");
		holder.balance.setText(nf.format(balanceTemp));

		// The arrow image isn't cached in the holder and is looked up on every bind; an expanded
		// group shows the selected icon.
		ImageView groupImg = (ImageView) convertView.findViewById(R.id.img_group);
		if(isExpanded) {
			groupImg.setImageResource(R.drawable.icon_group_selected);
		} else {
			groupImg.setImageResource(R.drawable.icon_group_unselect);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// No holder is used here; the three listeners are set again on every bind, so a recycled
		// row always acts on its current account. The local choosedAccount captured by them is
		// separate from the field of the same name, and the cast to Account needs each AccountTO
		// to be an Account.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(childResourceId, null);
		}

		// All three buttons act on the account at groupPosition.
		final Account choosedAccount = (Account) getGroup(groupPosition);
		Button updateBtn = (Button) convertView.findViewById(R.id.btn_update);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "other account" and cash entries are opened as reserved. Request code
				// CODE_REQUEST_UPDATE_ACCOUNT tells the host which screen returned.
				Intent intent = new Intent("com.nordenia.club.Account");
				intent.putExtra("key_id", choosedAccount.id);
				if(ctx.getString(R.string.str_other_account).equals(choosedAccount.accountName) ||
						ctx.getString(R.string.str_cash).equals(choosedAccount.accountName)) {
					intent.putExtra("key_is_reserved", true);
				} else {
					intent.putExtra("key_is_reserved", false);
				}
				((Activity)ctx).startActivityForResult(intent, CODE_REQUEST_UPDATE_ACCOUNT);
			}
		});

		Button paycashBtn = (Button) convertView.findViewById(R.id.btn_pay_cash);
		paycashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pre-filled payment from the cash account: today's date, empty amount and
				// content, "other" type. Request code CODE_REQUEST_PAY_CASH.
				Bill bill = new Bill();
				bill.opType = 3;
				bill.account = choosedAccount.accountName;
				// Money is taken from the cash account into the chosen one, so account and
				// outAccount differ unless the chosen account is cash itself.
				bill.outAccount = ctx.getString(R.string.str_cash);
				bill.date = CommonUtils.formatDate(new Date(), "yyyy-MM-dd");
				bill.content = "";
				bill.money = "";
				bill.type = ctx.getString(R.string.str_other_type);
				Intent intent = new Intent("com.nordenia.club.FINANCIAL");
				// Bill goes into the intent as an extra, so it must be Serializable or Parcelable
				// for putExtra to accept it.
				intent.putExtra("key_bill", bill);
				((Activity)ctx).startActivityForResult(intent, CODE_REQUEST_PAY_CASH);
			}
		});

		Button transBtn = (Button) convertView.findViewById(R.id.btn_trans);
		transBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same form as above, but money goes out of the chosen account itself. Request
				// code CODE_REQUEST_TRANS.
				Bill bill = new Bill();
				bill.opType = 3;
				bill.account = choosedAccount.accountName;
				// Both account and outAccount hold the chosen account's name.
				bill.outAccount = choosedAccount.accountName;
				bill.date = CommonUtils.formatDate(new Date(), "yyyy-MM-dd");
				bill.content = "";
				bill.money = "";
				bill.type = ctx.getString(R.string.str_other_type);
				Intent intent = new Intent("com.nordenia.club.FINANCIAL");
				intent.putExtra("key_bill", bill);
				((Activity)ctx).startActivityForResult(intent, CODE_REQUEST_TRANS);
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false keeps the child row from being selected as an item; only its buttons
		// react to taps.
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Records the last expanded account and its position; there is no collapse hook, so both
		// keep their values after the group closes.
		choosedAccount = (Account) getGroup(groupPosition);
		choosedPosition = groupPosition;
	}

	/**
	 * 视图标识类
	 */
	public static final class ViewHolder {
		/**
		 * The group row's two text views, stored with setTag so a recycled row skips findViewById.
		 */
		public TextView accountName;
		public TextView balance;
	}
}

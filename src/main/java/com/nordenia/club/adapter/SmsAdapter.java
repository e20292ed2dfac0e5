package com.nordenia.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.SmsTO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 短信列表 listAdapter, with a check box per row. isSelected holds the checked state by list
 * position; the activity toggles it from onListItemClick.
 */
public class SmsAdapter<T> extends ArrayAdapter<SmsTO> implements BaseInfo {

	private int viewResourceId;
	private Context context;
	private ArrayList<SmsTO> smses;

	/** 选中状态, keyed by list position */
	public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public SmsAdapter(Context context, int textViewResourceId,
			ArrayList<SmsTO> objects) {
		super(context, textViewResourceId, objects);
		this.smses = objects;
		this.context = context;
		this.viewResourceId = textViewResourceId;
		initSelected(0);
	}

	/**
	 * Full reload: every row starts unchecked.
	 */
	public void setData(ArrayList<SmsTO> records) {
		ArrayList<SmsTO> data = new ArrayList<SmsTO>(records);
		smses.clear();
		smses.addAll(data);
		isSelected.clear();
		initSelected(0);
	}

	/**
	 * The list now holds the old rows plus a further page: checked rows stay checked and the new
	 * rows start unchecked.
	 */
	public void freshData(ArrayList<SmsTO> records) {
		ArrayList<SmsTO> data = new ArrayList<SmsTO>(records);
		smses.clear();
		smses.addAll(data);
		initSelected(isSelected.size());
	}

	private void initSelected(int from) {
		for (int i = from; i < smses.size(); i++) {
			isSelected.put(i, false);
		}
	}

	private boolean isChoosed(int position) {
		Boolean choosed = isSelected.get(position);
		return choosed != null && choosed;
	}

	public ArrayList<SmsTO> getChoosed() {
		ArrayList<SmsTO> choosed = new ArrayList<SmsTO>();
		for (int i = 0; i < smses.size(); i++) {
			SmsTO sms = smses.get(i);
			sms.choosed = isChoosed(i);
			if (sms.choosed) {
				choosed.add(sms);
			}
		}
		return choosed;
	}

	public int getChooseNum() {
		int num = 0;
		for (int i = 0; i < smses.size(); i++) {
			if (isChoosed(i)) {
				num++;
			}
		}
		return num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);

			holder.choosed = (CheckBox) convertView.findViewById(R.id.check_choose);
			holder.person = (TextView) convertView.findViewById(R.id.text_person);
			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.content = (TextView) convertView.findViewById(R.id.text_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SmsTO sms = smses.get(position);
		holder.choosed.setChecked(isChoosed(position));
		holder.person.setText(sms.person);
		holder.date.setText(sms.date);
		holder.content.setText(sms.content);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	public static final class ViewHolder {
		public CheckBox choosed;
		public TextView person;
		public TextView date;
		public TextView content;
	}

}

package com.nordenia.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.PersonTO;

import java.util.ArrayList;

/**
 * 人员列表适配器. A flat list, one row per person, row position == index in getData(). A person
 * without a parent uses the group layout; one with a parent uses the item layout, whose second
 * line continues while the parent has later siblings.
 */
public class PersonListAdapter extends BaseAdapter implements BaseInfo {
	// 上下文对象
	private Context ctx;
	// 分组部件资源id
	private int groupResourceId;
	// 子部件资源id
	private int itemResourceId;
	// 数据
	private ArrayList<PersonTO> persons;

	public PersonListAdapter(Context context, int groupResourceId, int itemResourceId,
			ArrayList<PersonTO> persons) {
		this.ctx = context;
		this.groupResourceId = groupResourceId;
		this.itemResourceId = itemResourceId;
		this.persons = persons;
	}

	/**
	 * 设置数据集
	 */
	public void setData(ArrayList<PersonTO> persons) {
		this.persons.clear();
		this.persons.addAll(persons);
	}

	public ArrayList<PersonTO> getData() {
		return persons;
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return persons.get(position).id;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return persons.get(position).parent == null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonTO person = persons.get(position);
		boolean isGroup = getItemViewType(position) == 0;
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			holder = new ViewHolder();
			if (isGroup) {
				convertView = inflater.inflate(groupResourceId, null);
				holder.name = (TextView) convertView.findViewById(R.id.text_type_name);
			} else {
				convertView = inflater.inflate(itemResourceId, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.secondLine = (ImageView) convertView.findViewById(R.id.iv_secondline);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(person.name);
		if (!isGroup) {
			holder.secondLine.setVisibility(person.parent.isLast ? View.INVISIBLE : View.VISIBLE);
		}
		return convertView;
	}

	private static final class ViewHolder {
		public TextView name;
		public ImageView secondLine;
	}

}

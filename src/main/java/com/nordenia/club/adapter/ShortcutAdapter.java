/*
 * Shows shortcut tiles with an icon, a name and a count badge, reusing views through a ViewHolder
 * kept in the tag. Before a shortcut is clicked, a nonzero count appears in the badge if the
 * record allows it. Once clicked, the badge hides and the count moves into the title in brackets.
 * Counts of 10 or more appear as "N".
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
import com.nordenia.club.to.Shortcut;

import java.util.ArrayList;

public class ShortcutAdapter<T> extends ArrayAdapter<Shortcut> implements BaseInfo {

	private ArrayList<Shortcut> records;
	private Context context;
	private int viewResourceId;
	
	public ShortcutAdapter(Context context,int resourceId, ArrayList<Shortcut> records) {
		super(context, resourceId,records);
		this.records = records;
		this.context = context;
		this.viewResourceId = resourceId;
	}
	
	//数据重新加载
	public void setData(ArrayList<Shortcut> newRecords){
		records.clear();
		records.addAll(newRecords);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			
			LayoutInflater inflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			
			convertView = inflater.inflate(viewResourceId, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.image_shortcut);
			holder.badge = (TextView) convertView.findViewById(R.id.text_badge);
			holder.title = (TextView) convertView.findViewById(R.id.text_shortcut);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Shortcut record = records.get(position);
		holder.icon.setImageResource(record.icon);
		// A zero count hides the badge and shows the plain name, whatever the clicked and show
		// flags say.
		if(record.badge != 0){
			if(!record.isClicked){
				if(record.isShowBadge){
					holder.badge.setVisibility(View.VISIBLE);
					// Single-digit counts show as they are, while 12 shows as "N", so the badge
					// never holds more than one character.
					if(record.badge < 10){
						holder.badge.setText(String.valueOf(record.badge));
					}else{
						holder.badge.setText("N");
					}
				}else{
					// The record's flag keeps the badge hidden, but the plain name is still set
					// below.
					holder.badge.setVisibility(View.INVISIBLE);
				}
				holder.title.setText(record.name);
			}else{
				holder.badge.setVisibility(View.INVISIBLE);
				// After a click, a count of 3 gives "Name [3]" and 15 gives "Name [N]".
				if(record.badge < 10){
					holder.title.setText(record.name + " [" + record.badge + "]");
				}else{
					holder.title.setText(record.name + " [N]");
				}
			}
		}else{
			holder.badge.setVisibility(View.INVISIBLE);
			holder.title.setText(record.name);
		}
		
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the record's own id rather than the position.
		return getItem(position).id;
	}
	
	//静态内部类，声明一个器类元素的变量，这样节约了每次从布局里面获取图片和文字（findViewById()函数执行会影响性能）所需的CPU时间和内存
	private final static class ViewHolder {
		public TextView badge;
		public TextView title;
		public ImageView icon;
	}
}

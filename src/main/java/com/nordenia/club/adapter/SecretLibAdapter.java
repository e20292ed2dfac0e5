/*
 * Lists SecretItem entries as numbered rows, each showing a 1-based index and the item's content,
 * and rebinds both text views on every call. setData refills in place the list shared with
 * ArrayAdapter.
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
import com.nordenia.club.vo.SecretItem;

import java.util.ArrayList;

public class SecretLibAdapter<T> extends ArrayAdapter<SecretItem> implements BaseInfo{
	
	private ArrayList<SecretItem> secretItems = new ArrayList<SecretItem>();
	private Context ctx;
	private int resourceId;
	
	//重新设置数据源
	public void setData(ArrayList<SecretItem> mItems) {
		this.secretItems.clear();
		this.secretItems.addAll(mItems);
	}
	
	public SecretLibAdapter(Context context, int resource,
			ArrayList<SecretItem> itemsList) {
		super(context, resource, itemsList);
		this.ctx = context;
		this.resourceId = resource;
		this.secretItems = itemsList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(resourceId, null);
		}
		//设置序号
		TextView secretLibNum = (TextView) convertView.findViewById(R.id.text_secret_lib_num);
		// Row numbers come from the position plus one, so they follow list order rather than any
		// field of the item.
		secretLibNum.setText((position + 1) + ". ");
		
		String secretItem = secretItems.get(position).content;
		//设置情景
		TextView secretLibContent = (TextView) convertView.findViewById(R.id.text_secret_lib_content);
		secretLibContent.setText(secretItem);
		
		return convertView;
	}

}

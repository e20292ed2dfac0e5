/*
 * Lists SecretTitle entries as numbered rows, each showing a 1-based index from its position and
 * the title's content text. The list given to the constructor is shared with ArrayAdapter, so
 * setData's in-place refill changes what the adapter shows.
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
import com.nordenia.club.vo.SecretTitle;

import java.util.ArrayList;

public class SecretTitleAdapter<T> extends ArrayAdapter<SecretTitle> implements BaseInfo {
	
	private ArrayList<SecretTitle> secreTitles;
	private Context ctx;
	private int resourceId;
	
	public SecretTitleAdapter(Context context, int resource,
			ArrayList<SecretTitle> secretTitles) {
		super(context, resource, secretTitles);
		this.ctx = context;
		this.resourceId = resource;
		this.secreTitles = secretTitles;
	}
	
	//重新设置数据源
	public void setData(ArrayList<SecretTitle> newSecretTitles) {
		this.secreTitles.clear();
		this.secreTitles.addAll(newSecretTitles);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when no recycled one is supplied; the text views are still
		// looked up on each bind.
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(resourceId, null);
		}
		//设置序号
		TextView titleLibNum = (TextView) convertView.findViewById(R.id.text_secret_title_num);
		// Position 0 shows "1. " and position 9 shows "10. ".
		titleLibNum.setText((position + 1) + ". ");
		
		String titleItem = secreTitles.get(position).content;
		//设置标题内容
		TextView secretTitlebContent = (TextView) convertView.findViewById(R.id.text_secret_title_content);
		secretTitlebContent.setText(titleItem);
		
		return convertView;
	}

}

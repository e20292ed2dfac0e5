/*
 * Lists SecretAccount entries as numbered rows, each showing a 1-based index and the entry's
 * content. Views are reused when one is supplied, but the text views are looked up on every bind.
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
import com.nordenia.club.vo.SecretAccount;

import java.util.ArrayList;

public class SecretAccountAdapter<T> extends ArrayAdapter<SecretAccount> implements BaseInfo {
	
	private ArrayList<SecretAccount> secretAccounts = new ArrayList<SecretAccount>();
	private Context ctx;
	private int resourceId;
	
	public SecretAccountAdapter(Context context, int resource,
			ArrayList<SecretAccount> secretTitles) {
		super(context, resource, secretTitles);
		this.ctx = context;
		this.resourceId = resource;
		// The caller's list replaces the initial empty list and is the same object handed to
		// ArrayAdapter, so setData edits the adapter's data in place.
		this.secretAccounts = secretTitles;
	}
	
	//重新设置数据源
	public void setData(ArrayList<SecretAccount> newSecretAccounts) {
		this.secretAccounts.clear();
		this.secretAccounts.addAll(newSecretAccounts);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(resourceId, null);
		}
		//设置序号
		TextView secretLibNum = (TextView) convertView.findViewById(R.id.text_secret_account_num);
		// The number is the position plus one, so the first row reads "1. " whatever the record
		// holds.
		secretLibNum.setText((position + 1) + ". ");
		
		String secretItem = secretAccounts.get(position).content;
		//设置内容
		TextView secretLibContent = (TextView) convertView.findViewById(R.id.text_secret_account_content);
		secretLibContent.setText(secretItem);
		
		return convertView;
	}

}

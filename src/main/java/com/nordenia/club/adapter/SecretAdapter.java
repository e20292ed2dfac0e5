/*
 * Renders each Secret as a title line plus account and content lines. The account and content
 * lines are prefixed with "- " when present and blanked when null or empty. If a row's title
 * equals the app's own name, its content is cut to two characters followed by asterisks. Each row
 * view's id is set to the record's id.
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
import com.nordenia.club.vo.Secret;

import java.util.ArrayList;

public class SecretAdapter<T> extends ArrayAdapter<Secret> implements BaseInfo {
	
	private ArrayList<Secret> secrets = new ArrayList<Secret>();
	private Context ctx;
	private int resourceId;
	
	public SecretAdapter(Context context, int resource,
			ArrayList<Secret> secrets) {
		super(context, resource, secrets);
		this.ctx = context;
		this.resourceId = resource;
		this.secrets = secrets;
	}
	
	//重新设置数据源
	public void setData(ArrayList<Secret> newSecretAccounts) {
		this.secrets.clear();
		this.secrets.addAll(newSecretAccounts);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(resourceId, null);
		}
		
		Secret secret = secrets.get(position);
		
		
		//设置标题
		TextView secretTitle = (TextView) convertView.findViewById(R.id.text_secret_title);
		secretTitle.setText(secret.title);
		
		String account = secret.account;
		//设置账号
		TextView secretAccount = (TextView) convertView.findViewById(R.id.text_secret_account);
		// Empty text is set rather than skipped, so a recycled view never keeps the previous row's
		// account.
		if( account != null && !"".equals(account)){
			secretAccount.setText("- " + account);
		}else{
			secretAccount.setText("");
		}
		//设置内容，本应用的密码只显示前两位
		TextView secretContent = (TextView) convertView.findViewById(R.id.text_secret_content);
		String content = secret.content;
		if( content != null && !"".equals(content)){
			// Masking applies only when the title matches the app_name string: "abcdef" becomes
			// "ab***", while content of two characters or fewer is shown whole.
			if(ctx.getString(R.string.app_name).equals(secret.title)){
				if(content.length() > 2){
					content = content.substring(0, 2) + "***";
				}
			}
			secretContent.setText("- " + content);
		}else{
			secretContent.setText("");
		}
		
		// This runs on every bind, so a reused view takes the id of the record it now shows.
		convertView.setId(secret.id);
		
		return convertView;
	}

}

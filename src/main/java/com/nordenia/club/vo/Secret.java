/*
 * Holds a titled record with account, content, comment and an IS_ENCODE flag on top of the BaseVO
 * fields. It writes the record as JSON and exposes a field-by-field copy through clone.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONObject;

public class Secret extends BaseVO {
	
	private static final long serialVersionUID = 7534544728565805201L;
	
	/**
	 * Written under IS_ENCODE as text, e.g. 1 as "1".
	 */
	public int hasEncoded;//IS_ENCODE
	public String title;// TITLE
	public String account;// ACCOUNT
	public String content;// CONTENT
	public String comment;//COMMENT
	
	/**
	 * Object.clone copies every field, inherited ones included, and shares the referenced strings.
	 * BaseVO implements Cloneable, so no CloneNotSupportedException arises here, and protected
	 * limits the copy to this package and subclasses.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * Secret对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("TITLE", this.title == null ? "" : this.title);
		hashMap.put("ACCOUNT", this.account == null ? "" : this.account);
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
		hashMap.put("COMMENT", this.comment == null ? "" : this.comment);
		hashMap.put("IS_ENCODE", String.valueOf(this.hasEncoded));
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

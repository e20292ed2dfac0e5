/*
 * Holds an account record on top of the BaseVO fields and converts it to and from a JSONObject
 * under upper-case keys. The JSON constructor and toString use the same nine keys. A string from
 * toString, parsed back into a JSONObject, refills every field, except that null strings come back
 * as empty ones.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends BaseVO {

	private static final long serialVersionUID = -1806938550105532017L;
	
	public String accountName;// ACCOUNT
	public int sortId;// SORT_ID
	public String comment;// COMMENT
	
	public Account() {
		
	}
	
	/**
	 * json字符串转Account对象
	 * 
	 * @param jsonObject
	 * @throws JSONException 
	 */
	public Account (JSONObject jsonObject) throws JSONException {
		// Every key is required: getInt, getLong and getString throw JSONException when one is
		// missing, so a partial object builds nothing. Quoted numbers such as "7", as toString
		// writes them, are parsed to 7.
		this.id = jsonObject.getInt("_ID");
		this.remoteId = jsonObject.getInt("REMOTEID");
		this.delFlag = jsonObject.getInt("DEL_FLAG");
		this.uploaded = jsonObject.getInt("UPLOADED");
		this.changeTimeSecond = jsonObject.getLong("UPDATE_TIME_SECOND");
		this.accountName = jsonObject.getString("ACCOUNT");
		this.sortId = jsonObject.getInt("SORT_ID");
        this.uniq = jsonObject.getString("UNIQ");
        this.comment = jsonObject.getString("COMMENT");
	}
	
	/**
	 * Account对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// A HashMap of strings makes every value a JSON string, e.g. sortId 3 becomes "3", and
		// leaves key order unspecified. Null text becomes "", so it reads back as empty, not null.
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("ACCOUNT", this.accountName == null ? "" : this.accountName);
		hashMap.put("SORT_ID", String.valueOf(this.sortId));
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		hashMap.put("COMMENT", this.comment == null ? "" : this.comment);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

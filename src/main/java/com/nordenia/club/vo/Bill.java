/*
 * Holds a record with date, amount, accounts, item and an operation type on top of the BaseVO
 * fields, and converts it to and from a JSONObject. The constructor and toString use the same
 * sixteen keys. Output from toString, parsed back as a JSONObject, refills every field, with null
 * strings returning as empty ones. Some fields sit under keys with other names: revenues under
 * INCOME and type under ITEM.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Bill extends BaseVO {
	
	private static final long serialVersionUID = 6511225041360404910L;
	
	public int opType;// OP_TYPE
	public String date;// DATE
	public String dateTime;// DATE_TIME
	/**
	 * Stored under INCOME and written as its decimal text, e.g. 1 as "1".
	 */
	public int revenues;// INCOME
	public String account;// ACCOUNT
	public String outAccount;// OUTACCOUNT
	public String type;// ITEM
	public String content;// CONTENT
	/**
	 * Kept as text and read with getString, so an amount such as "12.50" passes through both
	 * directions unchanged, with no rounding.
	 */
	public String money;// MONEY
	public int relativeId; // RELATIVE_ID 转帐关联ID
	
	// this is the empty constructor 
	public Bill() {
		
	}
	
	/**
	 * json字符串转Bill对象
	 * 
	 * @param jsonObject
	 * @throws JSONException 
	 */
	public Bill (JSONObject jsonObject) throws JSONException {
		// All sixteen keys must be present or JSONException stops construction. getInt and getLong
		// also parse the quoted numbers toString produces, so "42" under RELATIVE_ID gives 42.
		this.id = jsonObject.getInt("_ID");
		this.remoteId = jsonObject.getInt("REMOTEID");
		this.delFlag = jsonObject.getInt("DEL_FLAG");
		this.uploaded = jsonObject.getInt("UPLOADED");
		this.changeTimeSecond = jsonObject.getLong("UPDATE_TIME_SECOND");
		this.date = jsonObject.getString("DATE");
		this.dateTime = jsonObject.getString("DATE_TIME");
		this.revenues = jsonObject.getInt("INCOME");
		this.account = jsonObject.getString("ACCOUNT");
		this.outAccount = jsonObject.getString("OUTACCOUNT");
		this.type = jsonObject.getString("ITEM");
		this.content = jsonObject.getString("CONTENT");
		this.money = jsonObject.getString("MONEY");
		this.relativeId = jsonObject.getInt("RELATIVE_ID");
		this.opType = jsonObject.getInt("OP_TYPE");
        this.uniq = jsonObject.getString("UNIQ");
	}
	
	/**
	 * Bill对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// Each numeric field goes through String.valueOf, so the JSON holds only strings. Null
		// text fields are written as "" so no key is dropped.
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("DATE", this.date == null ? "" : this.date);
		hashMap.put("DATE_TIME", this.dateTime == null ? "" : this.dateTime);
		hashMap.put("INCOME", String.valueOf(this.revenues));
		hashMap.put("ACCOUNT", this.account == null ? "" : this.account);
		hashMap.put("OUTACCOUNT", this.outAccount == null ? "" : this.outAccount);
		hashMap.put("ITEM", this.type == null ? "" : this.type);
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
		hashMap.put("MONEY", this.money == null ? "" : this.money);
		hashMap.put("RELATIVE_ID", String.valueOf(this.relativeId));
		hashMap.put("OP_TYPE", String.valueOf(this.opType));
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

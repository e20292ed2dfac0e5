/*
 * Holds a note record with date, text, a call name and several int flags on top of the BaseVO
 * fields, and writes it as a JSON string under fifteen upper-case keys. It has no JSON-reading
 * constructor and relies on the implicit no-argument one.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONObject;

public class Note extends BaseVO {
	
	private static final long serialVersionUID = -8499820556890161403L;
	
	public String date;// DATE
	public String dateTime;// DATE_TIME
	public String content;// CONTENT
	/**
	 * Written under STAR_FLAG, not under a key named after the field.
	 */
	public int stared;// STAR_FLAG	
	/**
	 * Written under TEMP_FLAG as its decimal text, e.g. 0 as "0".
	 */
	public int isTemp;// TEMP_FLAG 临时/固定标记
	public String callName;// CALL_NAME 固定用语
	public int continuous;// CONTINUOUS
	public int status;// STATUS
	public int isShowAtBill;// IS_SHOW_AT_BILL
	
	/**
	 * Note对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// Every number is written as a string, e.g. stared 1 as "1". Null text fields become "".
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("DATE", this.date == null ? "" : this.date);
		hashMap.put("DATE_TIME", this.dateTime == null ? "" : this.dateTime);
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
		hashMap.put("STAR_FLAG", String.valueOf(this.stared));
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		hashMap.put("TEMP_FLAG", String.valueOf(this.isTemp));
		hashMap.put("CALL_NAME", this.callName == null ? "" : this.callName);
		hashMap.put("CONTINUOUS", String.valueOf(this.continuous));
		hashMap.put("STATUS", String.valueOf(this.status));
		hashMap.put("IS_SHOW_AT_BILL", String.valueOf(this.isShowAtBill));
		// Key order in the output follows the HashMap, not the order of the put calls, so readers
		// must look values up by key.
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

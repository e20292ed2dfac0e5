/*
 * Holds a record with content, add time, estimated end date and an int status on top of the BaseVO
 * fields. It writes the record as JSON under ten keys, with every value as a string.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONObject;

public class Target extends BaseVO {
	
	private static final long serialVersionUID = -1202837788699289758L;
	
	public String content;// CONTENT
	public String addTime;// ADD_TIME
	/**
	 * Written under ESTIMATEDENDDATE with no separator; null becomes "".
	 */
	public String estimatedEndDate;// ESTIMATEDENDDATE
	public int status; // STATUS
	
	/**
	 * Target对象转json字符串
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
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
		hashMap.put("ADD_TIME", this.addTime == null ? "" : this.addTime);
		hashMap.put("ESTIMATEDENDDATE", this.estimatedEndDate == null ? "" : this.estimatedEndDate);
		// A status of 2 is written as "2".
		hashMap.put("STATUS", String.valueOf(this.status));
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

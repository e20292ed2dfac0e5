/*
 * Holds a typed text remark on top of the BaseVO fields and writes it as JSON under eight keys.
 * Every value is a string and null text is replaced by an empty string.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONObject;

public class Remark extends BaseVO {
	
	private static final long serialVersionUID = 7534544728565805201L;
	
	public String remarkType;// REMARK_TYPE
	public String content;// CONTENT
	
	/**
	 * Remark对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// remarkType is text, so it goes in unchanged; the inherited ints and long are turned into
		// their decimal text.
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("REMARK_TYPE", this.remarkType == null ? "" : this.remarkType);
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

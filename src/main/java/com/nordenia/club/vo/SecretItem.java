/*
 * Holds a content string and an IS_ENCODE flag on top of the BaseVO fields and writes them as JSON
 * under eight keys, every value a string.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONObject;

public class SecretItem extends BaseVO {
	
	private static final long serialVersionUID = 7534544728565805201L;
	
	public String content;// CONTENT
	/**
	 * Written under IS_ENCODE as its decimal text, e.g. 0 as "0".
	 */
	public int hasEncoded; //IS_ENCODE
	
	
	/**
	 * SecretItem对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// Null content and uniq are written as "", so both keys are present in every output.
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
		hashMap.put("IS_ENCODE", String.valueOf(this.hasEncoded));
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

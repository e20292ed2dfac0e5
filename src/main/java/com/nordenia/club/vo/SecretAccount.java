/*
 * Holds a single content string on top of the BaseVO fields and writes it as JSON under seven
 * keys, with numbers as text and null strings as empty.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONObject;

public class SecretAccount extends BaseVO {
	
	private static final long serialVersionUID = 7534544728565805201L;
	
	public String content;// CONTENT
	
	/**
	 * SecretAccount对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// This class has no JSON-reading constructor, so the output here goes one way only.
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * typeName is stored under ITEM, the same key Bill uses for its type field.
 */
public class Type extends BaseVO {
	
	private static final long serialVersionUID = 4767757776733000703L;
	
	public String typeName;// ITEM
	public String comment;// COMMENT
	
	
	/**
	 * Type对象转json字符串
	 * @return
	 */
	@Override
	public String toString(){
		// Numbers go in as strings, null text as "".
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("ITEM", this.typeName == null ? "" : this.typeName);
		hashMap.put("COMMENT", this.comment == null ? "" : this.comment);
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

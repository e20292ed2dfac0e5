/*
 * Holds a module code and a last-change time in seconds, outside BaseVO, and writes them with the
 * id as JSON in which every value is a string. There is no constructor that reads JSON back.
 */
package com.nordenia.club.vo;

import com.nordenia.club.base.BaseInfo;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class Info implements Serializable, BaseInfo {

	private static final long serialVersionUID = 5232114788287357139L;
	
	public int id;// _ID
	public int moduleCode;// MOUDLE_CODE
	public long lastCTS;// LAST_CHANGE_TIME_SECOND	最后刷新时间
	
	// this is the empty constructor 
	public Info() {
		
	}
	
	/**
	 * id stays 0 here; only the module code and the given time are set.
	 */
	public Info(int moduleCode, long lastSync) {
		this.moduleCode = moduleCode;
		this.lastCTS = lastSync;
	}
	
	/**
	 * Info对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("MOUDLE_CODE", String.valueOf(this.moduleCode));
		hashMap.put("LAST_CHANGE_TIME_SECOND", String.valueOf(this.lastCTS));
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

/*
 * Holds a named group with its own last-change time on top of the BaseVO fields. It converts the
 * group to and from a JSONObject under the same eight keys, and bases equality and hashing on id
 * alone.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Team extends BaseVO {
    private static final long serialVersionUID = 6511225041360404910L;
	
	public String teamName;// TEAM_NAME
	public long lastCTS;// LAST_CHANGE_TIME_SECOND

	/**
	 * Compares hash codes, so a Team equals another with the same id whatever its name. o must not
	 * be null, since its hashCode is called.
	 */
	@Override
	public boolean equals(Object o) {
        return o.hashCode() == this.hashCode();
	}

	/**
	 * Returns id, which keeps hashCode consistent with equals. Changing id while the Team sits in
	 * a HashSet or as a HashMap key makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	// this is the empty constructor 
	public Team() {
		
	}
	
	/**
	 * All eight keys are required. getLong reads the quoted seconds toString writes, e.g. "120" as
	 * 120.
	 */
	public Team (JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getInt("_ID");
		this.remoteId = jsonObject.getInt("REMOTEID");
		this.delFlag = jsonObject.getInt("DEL_FLAG");
		this.uploaded = jsonObject.getInt("UPLOADED");
		this.changeTimeSecond = jsonObject.getLong("UPDATE_TIME_SECOND");
		this.uniq = jsonObject.getString("UNIQ");
		this.teamName = jsonObject.getString("TEAM_NAME");
		this.lastCTS = jsonObject.getLong("LAST_CHANGE_TIME_SECOND");
	}
	
	/**
	 * Team对象转json字符串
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
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		hashMap.put("TEAM_NAME", this.teamName == null ? "" : this.teamName);
		hashMap.put("LAST_CHANGE_TIME_SECOND", String.valueOf(this.lastCTS));
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

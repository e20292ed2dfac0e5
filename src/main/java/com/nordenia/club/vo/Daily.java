/*
 * Holds a dated report record tied to a team id, on top of the BaseVO fields, and converts it to
 * and from a JSONObject. Both directions use the same ten keys, with REAPORT_DATE for the report
 * date. Output from toString, parsed back as a JSONObject, refills every field, with null strings
 * returning as empty ones.
 */
package com.nordenia.club.vo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Daily extends BaseVO {
    private static final long serialVersionUID = 6511225041360404910L;
	
	public int teamId;// TEAM_ID
    public String content;// CONTENT
    /**
     * The key keeps the REAPORT spelling in both the constructor and toString; changing it on one
     * side only breaks the round trip.
     */
    public String reportDate;// REAPORT_DATE
    public String addTime;// ADD_TIME
	
	// this is the empty constructor 
	public Daily() {
		
	}
	
	/**
	 * Throws JSONException when any of the ten keys is missing. teamId comes from TEAM_ID via
	 * getInt, which also accepts the text "4" that toString writes.
	 */
	public Daily (JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getInt("_ID");
		this.remoteId = jsonObject.getInt("REMOTEID");
		this.delFlag = jsonObject.getInt("DEL_FLAG");
		this.uploaded = jsonObject.getInt("UPLOADED");
		this.changeTimeSecond = jsonObject.getLong("UPDATE_TIME_SECOND");
		this.uniq = jsonObject.getString("UNIQ");
		this.content = jsonObject.getString("CONTENT");
		this.reportDate = jsonObject.getString("REAPORT_DATE");
		this.addTime = jsonObject.getString("ADD_TIME");
		this.teamId = jsonObject.getInt("TEAM_ID");
	}
	
	/**
	 * Daily对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// teamId 4 is written as "4"; null content, report date or add time become "".
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
        hashMap.put("REAPORT_DATE", this.reportDate == null?"":this.reportDate);
        hashMap.put("ADD_TIME", this.addTime == null?"":this.addTime);
		hashMap.put("TEAM_ID", String.valueOf(this.teamId));
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

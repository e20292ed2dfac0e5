/*
 * Holds a reminder record with repeat settings, start and end times, an end type and an active
 * flag on top of the BaseVO fields, and writes it as a JSON string. The alarm fields calendar,
 * alarmTime and isAlarm are not written. They live only in the object itself and in Java
 * serialization, while every other field maps to an upper-case key.
 */
package com.nordenia.club.vo;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class Remind extends BaseVO {
	
	private static final long serialVersionUID = 4183116057554475116L;
	
	public int continuous;// CONTINUOUS
	public int repeatValue;// REPEAT_VALUE
	/** 重复间隔 */
	public int interval;// INTERVAL
	/** 重复频度 */
	public int frequency;// FREQUENCY
	
	public String startTime;// START_TIME
	public String endTime;// END_TIME
	public String addTime;// ADD_TIME
	/**
	 * Written under CHINESE_CALENDAR, with null becoming "".
	 */
	public String chineseCalendar;// CHINESE_CALENDAR 农历日期
	//添加警报提示
	public Calendar calendar;//闹钟
	/**
	 * Absent from toString output, like calendar and isAlarm, so a copy made through JSON loses
	 * it.
	 */
	public String alarmTime;//闹钟时间
	public int isAlarm;//是否提醒

	public int endType;// END_TYPE
	public int isActive;// IS_ACTIVE
	public String content;// CONTENT
	
	/**
	 * Remind对象转json字符串
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// Seventeen keys are written; ints such as interval 2 and frequency 1 become "2" and "1".
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("REMOTEID", String.valueOf(this.remoteId));
		hashMap.put("DEL_FLAG", String.valueOf(this.delFlag));
		hashMap.put("UPLOADED", String.valueOf(this.uploaded));
		hashMap.put("UPDATE_TIME_SECOND", String.valueOf(this.changeTimeSecond));
		hashMap.put("CONTINUOUS", String.valueOf(this.continuous));
		hashMap.put("REPEAT_VALUE", String.valueOf(this.repeatValue));
		hashMap.put("INTERVAL", String.valueOf(this.interval));
		hashMap.put("FREQUENCY", String.valueOf(this.frequency));
		hashMap.put("START_TIME", this.startTime == null ? "" : this.startTime);
		hashMap.put("END_TIME", this.endTime == null ? "" : this.endTime);
		hashMap.put("ADD_TIME", this.addTime == null ? "" : this.addTime);
		hashMap.put("CHINESE_CALENDAR", this.chineseCalendar == null ? "" : this.chineseCalendar);
		hashMap.put("END_TYPE", String.valueOf(this.endType));
		hashMap.put("IS_ACTIVE", String.valueOf(this.isActive));
		hashMap.put("CONTENT", this.content == null ? "" : this.content);
		hashMap.put("UNIQ", this.uniq == null ? "" : this.uniq);
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
	}
	
}

/*
 * Extends the Remind model with display fields (day of month, weekday, date string, checked flag)
 * and a pending upload operation. The constructor and getRemind copy the same eighteen schedule,
 * alarm and sync fields between a Remind and this type, so a round trip keeps those values while
 * the display fields stay on this side.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Remind;

/**
 * <p>
 * 提醒对象.
 * </p>
 * 
 */
public class RemindTO extends Remind {
	private static final long serialVersionUID = -3283502741152616178L;
	/** 所属日里的天数 */
	public int day;
	/** 日所在的星期值 */
	public int dayOfWeek;
	/** 显示的日期 */
	public String date;
	/**
	 * 待上传的操作
	 */
	public int opCode;

	public boolean checked;

	public RemindTO() {
	}

	/**
	 * day, dayOfWeek, date, opCode and checked are not taken from the model and start at 0, null
	 * or false.
	 */
	public RemindTO(Remind model) {
		this.id = model.id;
		this.addTime = model.addTime;
		this.content = model.content;
		this.continuous = model.continuous;
		this.delFlag = model.delFlag;
		this.endTime = model.endTime;
		this.chineseCalendar = model.chineseCalendar;
		this.endType = model.endType;
		this.frequency = model.frequency;
		this.interval = model.interval;
		this.isActive = model.isActive;
		this.remoteId = model.remoteId;
		this.repeatValue = model.repeatValue;
		this.startTime = model.startTime;
		this.uploaded = model.uploaded;
		this.changeTimeSecond = model.changeTimeSecond;
		this.alarmTime = model.alarmTime;
		this.isAlarm = model.isAlarm;

	}

	public Remind getRemind() {
		Remind r = new Remind();
		r.id = this.id;
		r.addTime = this.addTime;
		r.content = this.content;
		r.continuous = this.continuous;
		r.delFlag = this.delFlag;
		r.endTime = this.endTime;
		r.endType = this.endType;
		r.frequency = this.frequency;
		r.interval = this.interval;
		r.isActive = this.isActive;
		r.remoteId = this.remoteId;
		r.repeatValue = this.repeatValue;
		r.startTime = this.startTime;
		r.chineseCalendar = this.chineseCalendar;
		r.uploaded = this.uploaded;
		r.changeTimeSecond = this.changeTimeSecond;
		r.alarmTime = this.alarmTime;
		r.isAlarm = this.isAlarm;
		return r;
	}

}

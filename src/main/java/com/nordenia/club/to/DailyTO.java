/*
 * Extends the Daily model with display fields for the day of month and weekday plus a pending
 * upload operation, and copies the ten shared fields between a Daily and this type in both
 * directions.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Daily;

public class DailyTO extends Daily {
	private static final long serialVersionUID = -4690327969134707L;
	/** Other members */
	/**
	 * 日记所在日期里的天数
	 */
	public int day;
	/**
	 * 日记日期对应的星期值
	 */
	public int dayOfWeek;// 日记所在日期对应的星期值

	public int opCode;

	public DailyTO() {
	}

	/**
	 * day, dayOfWeek and opCode are not copied and stay 0.
	 */
	public DailyTO(Daily model) {
		this.id = model.id;
		this.content = model.content;
		this.uploaded = model.uploaded;
		this.remoteId = model.remoteId;
		this.delFlag = model.delFlag;
		this.changeTimeSecond = model.changeTimeSecond;
		this.uniq = model.uniq;
		this.teamId = model.teamId;
		this.addTime = model.addTime;
		this.reportDate = model.reportDate;
	}

	public Daily getDaily() {
		Daily c = new Daily();
		c.id = this.id;
		c.content = this.content;
		c.uploaded = this.uploaded;
		c.remoteId = this.remoteId;
		c.delFlag = this.delFlag;
		c.changeTimeSecond = this.changeTimeSecond;
		c.uniq = this.uniq;
		c.teamId = this.teamId;
		c.addTime = this.addTime;
		c.reportDate = this.reportDate;
		return c;
	}

}

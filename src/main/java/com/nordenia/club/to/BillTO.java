/*
 * Extends the Bill model with display fields (day of month, weekday, linked note, checked flag)
 * and a pending upload operation, and copies the persisted Bill fields between the two types. A
 * Bill passed through the constructor and back through getBill keeps the values of all sixteen
 * copied fields, while the display fields exist only on this side.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Note;

/**
 * <p>
 * 账单对象.
 * </p>
 * 
 */
public class BillTO extends Bill {
	private static final long serialVersionUID = -3283502741152616178L;

	/** Other members */
	/**
	 * 当前日期里的天数
	 */
	public int day;
	/**
	 * 当前日期对应的星期值
	 */
	public int dayOfWeek;

	/**
	 * 包含此日帐单时的快递帐单信息
	 */
	public Note billNote;
	/**
	 * 待上传的操作
	 */
	public int opCode;

	/**
	 * 快递帐单是否已经生成普通帐单
	 */
	public boolean checked;

	public BillTO() {

	}

	/**
	 * day, dayOfWeek, billNote, opCode and checked are not taken from the model and start at 0,
	 * null or false.
	 */
	public BillTO(Bill model) {
		this.id = model.id;
		this.remoteId = model.remoteId;
		this.delFlag = model.delFlag;
		this.uploaded = model.uploaded;
		this.changeTimeSecond = model.changeTimeSecond;
		this.date = model.date;
		this.dateTime = model.dateTime;
		this.revenues = model.revenues;
		this.account = model.account;
		this.outAccount = model.outAccount;
		this.type = model.type;
		this.content = model.content;
		this.money = model.money;
		this.relativeId = model.relativeId;
		this.opType = model.opType;
		this.uniq = model.uniq;
	}

	/**
	 * Returns a new Bill, so reassigning its fields does not change this object; field values are
	 * assigned directly, so any object-typed field refers to the same instance in both.
	 */
	public Bill getBill() {
		Bill model = new Bill();
		model.id = this.id;
		model.remoteId = this.remoteId;
		model.delFlag = this.delFlag;
		model.uploaded = this.uploaded;
		model.changeTimeSecond = this.changeTimeSecond;
		model.date = this.date;
		model.dateTime = this.dateTime;
		model.revenues = this.revenues;
		model.account = this.account;
		model.outAccount = this.outAccount;
		model.type = this.type;
		model.content = this.content;
		model.money = this.money;
		model.relativeId = this.relativeId;
		model.opType = this.opType;
		model.uniq = this.uniq;
		return model;
	}
}

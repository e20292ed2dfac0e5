/*
 * Extends the Note model with display fields (day of month, weekday, checked flag) and a pending
 * upload operation, and copies fourteen shared Note fields between the two types. The constructor
 * wraps a Note for display or upload, and getNote produces a separate Note carrying those fields
 * without the extras.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Note;

/**
 * <p>
 * 便签LS对象
 * </p>
 */
public class NoteTO extends Note {
	private static final long serialVersionUID = -3283502741152616178L;
	/** 所属日里的天数 */
	public int day;
	/** 日所在的星期值 */
	public int dayOfWeek;

	/**
	 * 待上传的操作
	 */
	public int opCode;

	public boolean checked;

	public NoteTO() {
	}

	/**
	 * day, dayOfWeek, opCode and checked are left at 0 or false.
	 */
	public NoteTO(Note model) {
		this.id = model.id;
		this.date = model.date;
		this.content = model.content;
		this.uploaded = model.uploaded;
		this.remoteId = model.remoteId;
		this.delFlag = model.delFlag;
		this.changeTimeSecond = model.changeTimeSecond;
		this.uniq = model.uniq;
		this.stared = model.stared;
		this.isTemp = model.isTemp;
		this.callName = model.callName;
		this.continuous = model.continuous;
		this.isShowAtBill = model.isShowAtBill;
		this.status = model.status;
	}

	public Note getNote() {
		Note model = new Note();
		model.id = this.id;
		model.date = this.date;
		model.content = this.content;
		model.uploaded = this.uploaded;
		model.remoteId = this.remoteId;
		model.delFlag = this.delFlag;
		model.changeTimeSecond = this.changeTimeSecond;
		model.uniq = this.uniq;
		model.stared = this.stared;
		model.isTemp = this.isTemp;
		model.callName = this.callName;
		model.continuous = this.continuous;
		model.isShowAtBill = this.isShowAtBill;
		model.status = this.status;
		return model;
	}
}

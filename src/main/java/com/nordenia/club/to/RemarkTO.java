/*
 * Extends the Remark model with a pending upload operation and copies eight shared fields between
 * a Remark and this type in both directions. clone chains the two conversions to produce its copy.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Remark;

/**
 * <p>
 * 备注内容对象
 * </p>
 * 
 */
public class RemarkTO extends Remark {
	private static final long serialVersionUID = -3283502741152616178L;
	/**
	 * 待上传的操作
	 */
	public int opCode;

	public RemarkTO() {
	}

	public RemarkTO(Remark model) {
		this.id = model.id;
		this.remarkType = model.remarkType;
		this.content = model.content;
		this.uploaded = model.uploaded;
		this.remoteId = model.remoteId;
		this.delFlag = model.delFlag;
		this.changeTimeSecond = model.changeTimeSecond;
		this.uniq = model.uniq;
	}
	

	public Remark getRemark() {
		Remark model = new Remark();
		model.id = this.id;
		model.remarkType = this.remarkType;
		model.content = this.content;
		model.uploaded = this.uploaded;
		model.remoteId = this.remoteId;
		model.delFlag = this.delFlag;
		model.changeTimeSecond = this.changeTimeSecond;
		model.uniq = this.uniq;
		return model;
	}
	
	/**
	 * Round-trips through getRemark and the copying constructor, so the copy has the eight shared
	 * fields but opCode resets to 0; it does not call Object.clone.
	 */
	@Override
	public RemarkTO clone() {
		RemarkTO r = new RemarkTO(this.getRemark());
		return r;
	}
}

/*
 * Extends the Target model with a pending upload operation and copies nine shared fields between a
 * Target and this type in both directions.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Target;

/**
 * <p>
 * 目标对象
 * </p>
 * 
 */
public class TargetTO extends Target {
	private static final long serialVersionUID = -3283502741152616178L;
	/**
	 * 待上传的操作
	 */
	public int opCode;

	public TargetTO() {
	}

	/**
	 * opCode is not copied and stays 0, so a converted object carries no pending operation until
	 * one is set.
	 */
	public TargetTO(Target model) {
		this.id = model.id;
		this.addTime = model.addTime;
		this.content = model.content;
		this.estimatedEndDate = model.estimatedEndDate;
		this.status = model.status;
		this.delFlag = model.delFlag;
		this.remoteId = model.remoteId;
		this.uploaded = model.uploaded;
		this.changeTimeSecond = model.changeTimeSecond;
	}

	public Target getTarget() {
		Target model = new Target();
		model.id = this.id;
		model.addTime = this.addTime;
		model.estimatedEndDate = this.estimatedEndDate;
		model.content = this.content;
		model.status = this.status;
		model.delFlag = this.delFlag;
		model.remoteId = this.remoteId;
		model.uploaded = this.uploaded;
		model.changeTimeSecond = this.changeTimeSecond;
		return model;
	}
}

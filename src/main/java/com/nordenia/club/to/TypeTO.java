/*
 * Extends the Type model with a balance, a pending upload operation and a revenues flag, and
 * copies the shared Type fields between a Type and this type in both directions.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Type;

/**
 * <p>
 * Type model for uploading to server.
 * </p>
 * 类型的传输对象,继承类型值对象
 * 
 */
public class TypeTO extends Type {
	private static final long serialVersionUID = -3283502741152616178L;

	/** Other members */
	public double balance;

	/**
	 * 待上传的操作
	 */
	public int opCode;

	/**
	 * 标注是否是收入类型的标识
	 */
	public int revenues;

	public TypeTO() {
	}

	/**
	 * balance, opCode and revenues are not taken from the model and start at 0.
	 */
	public TypeTO(Type model) {
		this.id = model.id;
		this.delFlag = model.delFlag;
		this.remoteId = model.remoteId;
		this.uploaded = model.uploaded;
		this.changeTimeSecond = model.changeTimeSecond;
		this.typeName = model.typeName;
		this.uploaded = model.uploaded;
		this.uniq = model.uniq;
		this.comment = model.comment;
	}

	public Type getType() {
		Type model = new Type();
		model.id = this.id;
		model.delFlag = this.delFlag;
		model.remoteId = this.remoteId;
		model.uploaded = this.uploaded;
		model.changeTimeSecond = this.changeTimeSecond;
		model.typeName = this.typeName;
		model.uniq = this.uniq;
		model.uploaded = this.uploaded;
		model.comment = this.comment;
		return model;
	}

}

/*
 * Extends the Account model with client-side fields (a balance, its update timestamp and a pending
 * upload operation) and converts between the two types by copying the shared fields. The
 * constructor lifts an Account into this type, and getAccount builds a fresh Account from this one
 * without the extra fields.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Account;

/**
 * <p>
 * 账号对象.
 * </p>
 * 
 */
public class AccountTO extends Account {
	private static final long serialVersionUID = -3283502741152616178L;
	/** Other members */

	public double balance;

	/**
	 * 用于显示在服务端的更新时间
	 */
	public String lastBalanceTS;

	/**
	 * @deprecated
	 */
	@Deprecated
	public double pcBalance;

	/**
	 * @deprecated
	 */
	@Deprecated
	public double webBalance;
	/**
	 * 待上传的操作
	 */
	public int opCode;
	
	public AccountTO() {
	}

	/**
	 * Copies only the shared model fields; balance, lastBalanceTS and opCode keep their defaults
	 * (0, null, 0) until they are set separately.
	 */
	public AccountTO(Account model) {
		this.id = model.id;
		this.delFlag = model.delFlag;
		this.remoteId = model.remoteId;
		this.uploaded = model.uploaded;
		this.changeTimeSecond = model.changeTimeSecond;
		this.accountName = model.accountName;
		this.sortId = model.sortId;
		this.uploaded = model.uploaded;
		this.uniq = model.uniq;
		this.comment = model.comment;
	}

	public Account getAccount() {
		Account model = new Account();
		model.id = this.id;
		model.delFlag = this.delFlag;
		model.remoteId = this.remoteId;
		model.uploaded = this.uploaded;
		model.changeTimeSecond = this.changeTimeSecond;
		model.accountName = this.accountName;
		model.sortId = this.sortId;
		model.uploaded = this.uploaded;
		model.uniq = this.uniq;
		model.comment = this.comment;
		return model;
	}
}

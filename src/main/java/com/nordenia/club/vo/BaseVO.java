package com.nordenia.club.vo;

import com.nordenia.club.base.BaseInfo;

import java.io.Serializable;

/**
 * Fields shared by every synced record. Subclasses write each one under the column name noted
 * beside it.
 */
public abstract class BaseVO implements Serializable, Cloneable, BaseInfo {
	
	private static final long serialVersionUID = -8772663309286535435L;
	
	public int id;// _ID
	public int remoteId;// REMOTEID
	public int delFlag;// DEL_FLAG		删除标志
	public int uploaded;// UPLOADED		上传标志
	public long changeTimeSecond;// UPDATE_TIME_SECOND 最后变更时间
	public String uniq;// UNIQ
	
	// this is the empty constructor
	public BaseVO() {
		
	}
	
}

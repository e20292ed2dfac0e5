/*
 * Serializable server response carrying a status code, a message and a list of child table names,
 * with a check for whether that list is non-empty.
 */
package com.nordenia.club.to;

import java.io.Serializable;
import java.util.ArrayList;

public class RootTO implements Serializable {
	private static final long serialVersionUID = 7428447049671649569L;
	/**
	 * 返回码，"000"表示失败;"001"表示成功;"002"表示部分成功
	 */
	public String code;

	/**
	 * code为‘000’时是错误消息，“001”成功.
	 */
	public String msg;

	/**
	 * code为“301”时，返回的未存在表节点表名称
	 */
	public ArrayList<String> childNames;

	public boolean hasChildNodes() {
		return childNames.size() > 0;
	}
}

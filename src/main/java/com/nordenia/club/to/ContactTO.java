package com.nordenia.club.to;

import java.io.Serializable;

public class ContactTO implements Serializable {
	private static final long serialVersionUID = -5015868394295155562L;
	/**
	 * 联系人id
	 */
	public long id;

	/**
	 * 联系人姓名
	 */
	public String name;
	/**
	 * 号码
	 */
	public String phoneNum;

	/**
	 * Two contacts count as equal whenever their hash codes match. o must not be null.
	 */
	@Override
	public boolean equals(Object o) {
		return (this.hashCode() == o.hashCode());
	}

	/**
	 * name must not be null. The long id is cast to int, so large ids wrap before being added.
	 */
	@Override
	public int hashCode() {
		// FIXME 可能会导致哈希表元素不完整（丢元素）
		return (int) id + name.hashCode() - name.length();
	}

	@Override
	public String toString() {
		return name + "=" + phoneNum + ";";
	}

}

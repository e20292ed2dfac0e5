/*
 * Serializable holder for a contact's id, name and phone number, with equality and hashing based
 * on id and name only, and a "name=number;" text form.
 */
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
	 * Two contacts count as equal when their id and name match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContactTO)) {
			return false;
		}
		ContactTO other = (ContactTO) o;
		// phoneNum is ignored, so two entries with the same id and name but different numbers
		// compare equal; a null name matches only another null name.
		return id == other.id && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return (int) id + name.hashCode() - name.length();
	}

	@Override
	public String toString() {
		return name + "=" + phoneNum + ";";
	}

}

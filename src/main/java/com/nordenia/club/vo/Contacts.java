package com.nordenia.club.vo;

/**
 * One row of TBL_CONTACTS: a contact that call notes are linked to.
 */
public class Contacts extends BaseVO {

	private static final long serialVersionUID = 3170256416282093526L;

	public String name;// NAME
	public String number;// PHONE_NUM

	public Contacts() {}

}

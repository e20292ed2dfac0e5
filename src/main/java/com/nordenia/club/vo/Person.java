/*
 * Adds a sex flag, a name and a parent id to the BaseVO fields.
 */
package com.nordenia.club.vo;

public class Person extends BaseVO {

	private static final long serialVersionUID = 1025482743264273435L;
	
	public int sexFlag;   //性别
	public String name;// 名字
	public int parentId;  //父亲节点
	
	//empty.
	public Person() {}
	
	
}

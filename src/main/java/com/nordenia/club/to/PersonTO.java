/*
 * Extends the Person model with tree-display links: parent, child list, depth level and a
 * last-sibling flag. One constructor copies five identifying fields from a Person, and the other
 * builds a node carrying only a level and a last-sibling flag.
 */
package com.nordenia.club.to;

import com.nordenia.club.vo.Person;

import java.util.ArrayList;

/**
 * <p>
 * 人员记录对象.
 * </p>
 * 
 */
public class PersonTO extends Person {
	private static final long serialVersionUID = 1884307119604389186L;

	/** Other members */
	/**
	 * 以树形结构显示时，本节点的父节点
	 */
	public PersonTO parent;

	/**
	 * 以树形结构显示时，本节点的子节点列表
	 */
	public ArrayList<PersonTO> childs;

	/**
	 * 以树形结构显示时，本节点在结构内的层数
	 */
	public int level;

	/**
	 * 以树形结构显示时，本节点在同层是否为最后一个
	 */
	public boolean isLast;

	public PersonTO() {
	}

	/**
	 * parent and childs stay null and level is 0, so the tree links must be set separately.
	 */
	public PersonTO(Person model) {
		this.delFlag = model.delFlag;
		this.name = model.name;
		this.sexFlag = model.sexFlag;
		this.parentId = model.parentId;
		this.id = model.id;
	}

	public PersonTO(int level, boolean isLast) {
		this.level = level;
		this.isLast = isLast;
	}

}

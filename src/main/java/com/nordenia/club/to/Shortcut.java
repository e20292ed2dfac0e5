package com.nordenia.club.to;

/**
 * One home-screen shortcut cell, drawn by ShortcutAdapter.
 */
public class Shortcut {
	/**
	 * 快捷方式id（SHORTCUT_ID_*）
	 */
	public int id;
	/**
	 * 图标资源id
	 */
	public int icon;
	/**
	 * 名称
	 */
	public String name;
	/**
	 * 角标数字，0表示没有
	 */
	public int badge;
	/**
	 * 是否显示角标
	 */
	public boolean isShowBadge;
	/**
	 * 是否已点击
	 */
	public boolean isClicked;

	public Shortcut(int id, int icon, String name) {
		this.id = id;
		this.icon = icon;
		this.name = name;
	}
}

/*
 * Mutable cell for one calendar day as shown in a month view: the day number, weekend, selection
 * and current-month flags, up to two notes with their first-note flags, a record flag and the
 * backing GregorianCalendar.
 */
package com.nordenia.club.to;

import java.util.GregorianCalendar;

public class DateInfo {
	/**
	 * 日期中的天数。
	 */
	public int day;
	/**
	 * 是否为一周中周末
	 */
	public boolean isWeekEnd;
	/**
	 * 是否为选中日期
	 */
	public boolean isChecked;
	/**
	 * 是否为当前所在的月，如果在此月则显示为黑色，否则为亮灰。
	 */
	public boolean isCurrentMonth;
	/**
	 * 日期格式为:yyyy-MM-dd
	 */
	public String date;
	/**
	 * 当前日期的提醒备注
	 */
	public NoteTO note1;
	public NoteTO note2;

	/**
	 * 是否为该日第一个备注
	 */
	public boolean isFirstNote1;
	public boolean isFirstNote2;

	/**
	 * 是否包含帐单或快递帐单或亲记或提醒
	 */
	public boolean hasRecords;

	public GregorianCalendar calendar;

}

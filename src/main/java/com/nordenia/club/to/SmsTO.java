/*
 * Serializable holder for one SMS entry: id, content, date, person and a choosed selection flag.
 */
package com.nordenia.club.to;

import java.io.Serializable;

public class SmsTO implements Serializable {
	private static final long serialVersionUID = 813341582033479140L;
	public boolean choosed;
	public long id;
	public String content;
	public String date;
	public String person;

}

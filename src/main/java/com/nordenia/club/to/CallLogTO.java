/*
 * Serializable holder for one call-log entry: an id plus name, number, date and type, all kept as
 * strings.
 */
package com.nordenia.club.to;

import java.io.Serializable;

public class CallLogTO implements Serializable {
	private static final long serialVersionUID = -5015868394295155562L;

	public long id;

	public String name;
	public String number;
	public String date;
	public String type;

}

package com.nordenia.club.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Base of the comparators that order records by one text field. Text is compared in Chinese
 * (pinyin) order; null and "" come first.
 */
public abstract class StringComparator<T> implements Comparator<T> {

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	protected int compareString(String s1, String s2) {
		boolean empty1 = s1 == null || s1.length() == 0;
		boolean empty2 = s2 == null || s2.length() == 0;
		if (empty1 || empty2) {
			return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
		}
		return collator.compare(s1, s2);
	}
}

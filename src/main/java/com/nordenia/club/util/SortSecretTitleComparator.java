package com.nordenia.club.util;

import com.nordenia.club.vo.Secret;

/**
 * Orders secrets by title.
 */
public class SortSecretTitleComparator<T extends Secret> extends StringComparator<T> {

	@Override
	public int compare(T s1, T s2) {
		return compareString(s1.title, s2.title);
	}
}

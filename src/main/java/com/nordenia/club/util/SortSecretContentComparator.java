package com.nordenia.club.util;

import com.nordenia.club.vo.Secret;

/**
 * Orders secrets by content.
 */
public class SortSecretContentComparator<T extends Secret> extends StringComparator<T> {

	@Override
	public int compare(T s1, T s2) {
		return compareString(s1.content, s2.content);
	}
}

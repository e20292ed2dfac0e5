package com.nordenia.club.to;

/**
 * One spinner choice: the id the code works with and the label the user sees.
 */
public class SpinnerValuePair {
	/**
	 * 选项值
	 */
	public int id;
	/**
	 * 显示文字
	 */
	public String value;

	public SpinnerValuePair(int id, String value) {
		this.id = id;
		this.value = value;
	}

	/**
	 * The spinner's ArrayAdapter shows toString(), so this is the label.
	 */
	@Override
	public String toString() {
		return value;
	}
}

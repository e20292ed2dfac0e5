/*
 * Receives a wheel together with its old and new int values.
 */
package com.nordenia.club.util.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

package com.nordenia.club.util.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nordenia.club.R;

import java.util.Calendar;

/**
 * 时间选择滚轮: inflates R.layout.remind_hhmm_wheelview once, with an hour wheel (0-23) and a
 * minute wheel (0-59) whose item index is the value, both starting at the current time.
 */
public class WheelViewHelper {

	private View view;
	private WheelView hourView;
	private WheelView minuteView;

	public WheelViewHelper(Context ctx) {
		view = LayoutInflater.from(ctx).inflate(R.layout.remind_hhmm_wheelview, null);
		hourView = (WheelView) view.findViewById(R.id.hour);
		minuteView = (WheelView) view.findViewById(R.id.minute);

		Calendar now = Calendar.getInstance();
		hourView.setAdapter(new NumericWheelAdapter(0, 23));
		hourView.setCyclic(true);
		hourView.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
		minuteView.setAdapter(new NumericWheelAdapter(0, 59));
		minuteView.setCyclic(true);
		minuteView.setCurrentItem(now.get(Calendar.MINUTE));
	}

	public View getView() {
		return view;
	}

	public WheelView getHourView() {
		return hourView;
	}

	public WheelView getMinuteView() {
		return minuteView;
	}

	/**
	 * Items minValue..maxValue as two-digit labels.
	 */
	private static final class NumericWheelAdapter implements WheelAdapter {
		private final int minValue;
		private final int maxValue;

		NumericWheelAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		public String getItem(int index) {
			if (index < 0 || index >= getItemsCount()) {
				return null;
			}
			return String.format("%02d", minValue + index);
		}

		public int getMaximumLength() {
			return 2;
		}
	}

}

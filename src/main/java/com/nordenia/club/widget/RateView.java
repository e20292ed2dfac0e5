/*
 * Plots up to ten NoteTO entries as white dots along one horizontal line, placing each dot by how
 * many days its date lies before the date of entry 0. The caller supplies the list through
 * setData. onDraw then calls initRange to set a pixels-per-day scale from the span between entry 0
 * and the last plotted entry. It then uses getDiffDays and getOffsetX to find each dot's x
 * position. Dot height and radius come from the width passed to the two-argument constructor.
 */
package com.nordenia.club.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.util.Arith;
import com.nordenia.club.util.CommonUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class RateView extends View implements BaseInfo {
	private ArrayList<NoteTO> listData;
	/**
	 * Whole days from the last plotted entry to entry 0, set by initRange.
	 */
	private double allDiffDays;
	/**
	 * Pixels per day, the drawable width divided by allDiffDays; read by getOffsetX.
	 */
	private double scale;
	/**
	 * Drawable width in pixels; the three framework constructors leave it, offsetY and rate at 0.
	 */
	private int with;
	private int offsetY;
	private int rate;

	public RateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RateView(Context context) {
		super(context);
	}

	public RateView(Context context, int with) {
		super(context);
		// Widths up to 230 get a smaller dot (radius 2 at y 12) than wider views (radius 4 at y
		// 18).
		if (with <= 230) {
			offsetY = 12;
			rate = 2;
		} else {
			offsetY = 18;
			rate = 4;
		}
		// Ten pixels come off the given width, so a width of 300 puts the farthest dot at x 290.
		this.with = with - 10;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (listData != null && listData.size() > 0) {
			double diffDays;

			// These stay null because Java passes references by value, so the helpers' assignments
			// never reach them and each helper parses the dates itself.
			GregorianCalendar beginCalendar = null;
			GregorianCalendar endCalendar = null;
			int listSize = listData.size();
			// Each case passes the size minus one, capped at 9, so the scale spans from entry 0 to
			// the last entry drawn.
			switch (listSize) {
			case 1:
				// 初始化面板比例
				initRange(beginCalendar, endCalendar, 0);
				break;
			case 2:
				initRange(beginCalendar, endCalendar, 1);
				break;
			case 3:
				initRange(beginCalendar, endCalendar, 2);
				break;
			case 4:
				initRange(beginCalendar, endCalendar, 3);
				break;
			case 5:
				initRange(beginCalendar, endCalendar, 4);
				break;
			case 6:
				initRange(beginCalendar, endCalendar, 5);
				break;
			case 7:
				initRange(beginCalendar, endCalendar, 6);
				break;
			case 8:
				initRange(beginCalendar, endCalendar, 7);
				break;
			case 9:
				initRange(beginCalendar, endCalendar, 8);
				break;
			case 10:
				initRange(beginCalendar, endCalendar, 9);
				break;
			default:
				initRange(beginCalendar, endCalendar, 9);
			}

			// 超过10条时只画前10条
			switch (listSize) {
			// Default sits with case 10 so that lists over ten start at index 9; the cases fall
			// through, drawing indices size-1 down to 1, and case 1 draws none of them.
			default:
			case 10:
				diffDays = getDiffDays(beginCalendar, endCalendar, 9);
				Paint mPaint9 = new Paint();
				mPaint9.setAntiAlias(true);
				mPaint9.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint9);
			case 9:
				diffDays = getDiffDays(beginCalendar, endCalendar, 8);
				Paint mPaint8 = new Paint();
				mPaint8.setAntiAlias(true);
				mPaint8.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint8);
			case 8:
				diffDays = getDiffDays(beginCalendar, endCalendar, 7);
				Paint mPaint7 = new Paint();
				mPaint7.setAntiAlias(true);
				mPaint7.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint7);
			case 7:
				diffDays = getDiffDays(beginCalendar, endCalendar, 6);
				Paint mPaint6 = new Paint();
				mPaint6.setAntiAlias(true);
				mPaint6.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint6);
			case 6:
				diffDays = getDiffDays(beginCalendar, endCalendar, 5);
				Paint mPaint5 = new Paint();
				mPaint5.setAntiAlias(true);
				mPaint5.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint5);
			case 5:
				diffDays = getDiffDays(beginCalendar, endCalendar, 4);
				Paint mPaint4 = new Paint();
				mPaint4.setAntiAlias(true);
				mPaint4.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint4);
			case 4:
				diffDays = getDiffDays(beginCalendar, endCalendar, 3);
				Paint mPaint3 = new Paint();
				mPaint3.setAntiAlias(true);
				mPaint3.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint3);
			case 3:
				diffDays = getDiffDays(beginCalendar, endCalendar, 2);
				Paint mPaint2 = new Paint();
				mPaint2.setAntiAlias(true);
				mPaint2.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint2);
			case 2:
				diffDays = getDiffDays(beginCalendar, endCalendar, 1);
				Paint mPaint1 = new Paint();
				mPaint1.setAntiAlias(true);
				mPaint1.setColor(Color.WHITE);
				canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint1);
				break;
			case 1:
				break;
			}

			// Entry 0 is drawn in every case; its difference is 0, so it lands at the 10-pixel
			// minimum.
			diffDays = getDiffDays(beginCalendar, endCalendar, 0);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.WHITE);
			canvas.drawCircle(getOffsetX(diffDays), offsetY, rate, mPaint);
		}

	}

	/**
	 * 初始化坐标定位比例
	 */
	private void initRange(GregorianCalendar beginCalendar,
			GregorianCalendar endCalendar, int dateStart_idx) {
		try {
			beginCalendar = CommonUtils.parseGregorianCalendar(
					listData.get(dateStart_idx).date, "yyyy-MM-dd");
			endCalendar = CommonUtils.parseGregorianCalendar(
					listData.get(0).date, "yyyy-MM-dd");
		} catch (ParseException e) {

		}
		// Long division by the milliseconds in a day drops any partial day before the result
		// becomes a double.
		allDiffDays = (endCalendar.getTimeInMillis() - beginCalendar
				.getTimeInMillis()) / (1000 * 60 * 60 * 24);
		// A zero span is divided as 1, so a single entry or equal dates still give a scale; for
		// example, a width of 290 over a 30-day span gives about 9.667.
		scale = Arith.divide(with, allDiffDays == 0 ? 1 : allDiffDays, 3);
	}

	/**
	 * 得到坐标位置
	 */
	private int getOffsetX(double diffDays) {
		// With that scale, an entry 15 days before entry 0 gets (int)(9.667 × 15) = 145, because
		// the cast truncates.
		int offsetX = (int) (scale * diffDays);

		// 小于格线
		if (offsetX < 10)
			offsetX = 10;

		return offsetX;
	}

	/**
	 * 得到天数差
	 */
	private double getDiffDays(GregorianCalendar beginCalendar,
			GregorianCalendar endCalendar, int dateEnd_idx) {

		// Entry 0 is the end date here as well, so the result is the days from entry dateEnd_idx
		// up to entry 0, positive when that entry is older.
		try {
			beginCalendar = CommonUtils.parseGregorianCalendar(
					listData.get(dateEnd_idx).date, "yyyy-MM-dd");
			endCalendar = CommonUtils.parseGregorianCalendar(
					listData.get(0).date, "yyyy-MM-dd");
		} catch (ParseException e) {

		}
		double oneDiffDays = (endCalendar.getTimeInMillis() - beginCalendar
				.getTimeInMillis()) / (1000 * 60 * 60 * 24);

		return oneDiffDays;
	}

	/**
	 * Stores the list by reference without requesting a redraw; the list is read on the next
	 * onDraw.
	 */
	public void setData(ArrayList<NoteTO> listData) {
		this.listData = listData;
	}

}

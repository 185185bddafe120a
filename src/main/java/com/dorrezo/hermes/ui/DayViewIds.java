package com.dorrezo.hermes.ui;

import com.dorrezo.hermes.R;

/**
 * View ids of the weekly schedule in general_settings: one included row per weekday
 * (day_1 .. day_7, Sunday first as in DateUtils) holding one hour-bar image per hour
 * (bar_0 .. bar_23).
 */
final class DayViewIds {

	private static final int[] DAY_VIEW_IDS = { R.id.day_1, R.id.day_2, R.id.day_3,
			R.id.day_4, R.id.day_5, R.id.day_6, R.id.day_7 };

	private static final int[] BAR_IMAGE_IDS = { R.id.bar_0, R.id.bar_1, R.id.bar_2,
			R.id.bar_3, R.id.bar_4, R.id.bar_5, R.id.bar_6, R.id.bar_7, R.id.bar_8,
			R.id.bar_9, R.id.bar_10, R.id.bar_11, R.id.bar_12, R.id.bar_13, R.id.bar_14,
			R.id.bar_15, R.id.bar_16, R.id.bar_17, R.id.bar_18, R.id.bar_19, R.id.bar_20,
			R.id.bar_21, R.id.bar_22, R.id.bar_23 };

	private DayViewIds() {
	}

	/** @param day weekday 1 (Sunday) .. 7 */
	static int getDayViewId(int day) {
		return DAY_VIEW_IDS[day - 1];
	}

	/** @param hour 0 .. 23 */
	static int getBarImageId(int hour) {
		return BAR_IMAGE_IDS[hour];
	}

	/** Number of hour bars in a day row. */
	static int getCount() {
		return BAR_IMAGE_IDS.length;
	}
}

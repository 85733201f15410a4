/*
 * Builds a dialog at the bottom of the screen with wheel columns configured by a Builder. The
 * wheels pick either a year, month and day (with optional hour and minute) within a start and end
 * date, or two hour-minute pairs for a span. The constructor inflates the caller's layout, adds
 * the wheels to its timepicker container, and wires the year and month wheels so that a change
 * rebuilds the month and day lists within range. Month and day wheels hold offset lists: monthMin
 * and dayMin are the values at index 0 and are added back whenever a wheel is read. returnData and
 * returnTime pass the selected values to the builder's listener.
 */
package com.sydanix.corelib.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.R;
import com.sydanix.corelib.widget.pickerview.adapter.ArrayWheelAdapter;
import com.sydanix.corelib.widget.pickerview.lib.WheelView;
import com.sydanix.corelib.widget.pickerview.listener.CustomListener;
import com.sydanix.corelib.widget.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择器: 从屏幕底部弹出, 由滚轮选年月日时分, 或选一段起止时分.
 * 自定义布局里放一个 id 为 timepicker 的 LinearLayout 装滚轮, 可选 tv_title 显示标题.
 */
public class TimePickerView {

	/**
	 * HOURS_MINS builds start and end hour-minute wheels; the other two types build date wheels.
	 */
	public enum Type {
		YEAR_MONTH_DAY, YEAR_MONTH_DAY_HOUR_MIN, HOURS_MINS
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	/**
	 * Listener for HOURS_MINS, given the start hour and minute, then the end hour and minute.
	 */
	public interface onHourMinTimeReture {
		void onTimeReturn(int shour, int smin, int ehour, int emin, View v);
	}

	private final Builder builder;
	private final Dialog dialog;
	private final View contentView;
	private final Calendar startDate;
	private final Calendar endDate;
	private WheelView yearWV, monthWV, dayWV, hourWV, minWV, endHourWV, endMinWV;
	/**
	 * Values shown at index 0 of the year, month and day wheels; a value is always its wheel index
	 * plus the matching minimum.
	 */
	private int yearMin, monthMin, dayMin;

	private TimePickerView(Builder builder) {
		this.builder = builder;
		Context context = builder.context;
		// The layout must contain a LinearLayout with id timepicker; the tv_title view is
		// optional.
		contentView = LayoutInflater.from(context).inflate(builder.layoutRes, null);
		TextView titleTV = (TextView) contentView.findViewById(R.id.tv_title);
		if (titleTV != null && builder.titleText != null) {
			titleTV.setText(builder.titleText);
			titleTV.setTextColor(builder.titleColor);
		}
		LinearLayout wheelsLL = (LinearLayout) contentView.findViewById(R.id.timepicker);
		wheelsLL.setBackgroundColor(builder.bgColor);

		// Default range is 1900-01-01 to 2100-12-31; the month constant is 0-based.
		startDate = builder.startDate != null ? builder.startDate : dateOf(1900, Calendar.JANUARY, 1);
		endDate = builder.endDate != null ? builder.endDate : dateOf(2100, Calendar.DECEMBER, 31);
		// The initial selection defaults to now.
		Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
		if (builder.type == Type.HOURS_MINS) {
			// Hour and minute values equal their indices, so the calendar field is the index;
			// cyclic lets 23 roll over to 00.
			hourWV = addWheel(wheelsLL, R.string.pickerview_hours, numbers(0, 23), date.get(Calendar.HOUR_OF_DAY), true);
			minWV = addWheel(wheelsLL, R.string.pickerview_minutes, numbers(0, 59), date.get(Calendar.MINUTE), true);
			TextView toTV = new TextView(context);
			toTV.setText(R.string.pickerview_to);
			wheelsLL.addView(toTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The end wheels start at the same time as the start wheels.
			endHourWV = addWheel(wheelsLL, R.string.pickerview_hours, numbers(0, 23), date.get(Calendar.HOUR_OF_DAY), true);
			endMinWV = addWheel(wheelsLL, R.string.pickerview_minutes, numbers(0, 59), date.get(Calendar.MINUTE), true);
		} else {
			yearMin = startDate.get(Calendar.YEAR);
			int endYear = endDate.get(Calendar.YEAR);
			// Clamps the initial year into range: 2030 with range 2000 to 2020 selects 2020, index
			// 20.
			int year = Math.max(yearMin, Math.min(date.get(Calendar.YEAR), endYear));
			yearWV = addWheel(wheelsLL, R.string.pickerview_year, numbers(yearMin, endYear), year - yearMin, false);
			// Created empty; updateMonths fills both the month and day wheels.
			monthWV = addWheel(wheelsLL, R.string.pickerview_month, null, 0, false);
			dayWV = addWheel(wheelsLL, R.string.pickerview_day, null, 0, false);
			if (builder.type == Type.YEAR_MONTH_DAY_HOUR_MIN) {
				hourWV = addWheel(wheelsLL, R.string.pickerview_hours, numbers(0, 23), date.get(Calendar.HOUR_OF_DAY), true);
				minWV = addWheel(wheelsLL, R.string.pickerview_minutes, numbers(0, 59), date.get(Calendar.MINUTE), true);
			}
			// Calendar months are 0-based, so +1 gives the 1 to 12 values the month wheel holds.
			updateMonths(date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
			yearWV.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					// On a year change, the current month and day values are kept and clamped to
					// the new year's range.
					updateMonths(monthMin + monthWV.getCurrentItem(), dayMin + dayWV.getCurrentItem());
				}
			});
			monthWV.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					// On a month change, the current day value is kept and clamped to the new
					// month.
					updateDays(dayMin + dayWV.getCurrentItem());
				}
			});
		}
		if (builder.customListener != null) {
			// Runs after the wheels are added, so the callback sees the finished layout.
			builder.customListener.customLayout(contentView);
		}

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// Full width and content height, with a transparent background so the layout's own
		// background shows.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static Calendar dateOf(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time, so the result has the given date at midnight with zero
		// seconds; month is 0-based.
		c.clear();
		c.set(year, month, day);
		return c;
	}

	private static List<String> numbers(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			// Pads single digits to two: 5 gives "05".
			list.add(i < 10 ? "0" + i : String.valueOf(i));
		}
		return list;
	}

	private WheelView addWheel(LinearLayout parent, int labelRes, List<String> items, int current, boolean cyclic) {
		WheelView wheel = new WheelView(builder.context);
		wheel.setCyclic(cyclic);
		wheel.setDividerColor(builder.dividerColor);
		wheel.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
		wheel.setLabel(builder.context.getString(labelRes));
		wheel.isCenterLabel(builder.centerLabel);
		if (items != null) {
			wheel.setAdapter(new ArrayWheelAdapter<String>(items));
			wheel.setCurrentItem(current);
		}
		// Zero width with weight 1 splits the row equally among the wheels and the label.
		parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** 年变了: 月份只列范围内的, 尽量留在原来的月和日 */
	private void updateMonths(int month, int day) {
		int year = yearMin + yearWV.getCurrentItem();
		// In the start year, months begin at the start month: with a range from March 2020, year
		// 2020 lists 03 to 12.
		monthMin = year == startDate.get(Calendar.YEAR) ? startDate.get(Calendar.MONTH) + 1 : 1;
		int monthMax = year == endDate.get(Calendar.YEAR) ? endDate.get(Calendar.MONTH) + 1 : 12;
		monthWV.setAdapter(new ArrayWheelAdapter<String>(numbers(monthMin, monthMax)));
		// Clamps the requested month, then turns it into an index: January in that year becomes
		// March, index 0.
		monthWV.setCurrentItem(Math.max(monthMin, Math.min(month, monthMax)) - monthMin);
		// Days are rebuilt after months because the day bounds depend on the chosen month.
		updateDays(day);
	}

	/** 年或月变了: 日只列这个月里、范围内的 */
	private void updateDays(int day) {
		int year = yearMin + yearWV.getCurrentItem();
		int month = monthMin + monthWV.getCurrentItem();
		boolean startMonth = year == startDate.get(Calendar.YEAR) && month == startDate.get(Calendar.MONTH) + 1;
		boolean endMonth = year == endDate.get(Calendar.YEAR) && month == endDate.get(Calendar.MONTH) + 1;
		dayMin = startMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1;
		// Real length of the month, leap years included: February 2024 gives 29.
		int dayMax = dateOf(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		if (endMonth) {
			// In the end month, days stop at the end date's day.
			dayMax = Math.min(dayMax, endDate.get(Calendar.DAY_OF_MONTH));
		}
		dayWV.setAdapter(new ArrayWheelAdapter<String>(numbers(dayMin, dayMax)));
		// A kept day of 31 becomes 30 when moving to April.
		dayWV.setCurrentItem(Math.max(dayMin, Math.min(day, dayMax)) - dayMin);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/** 把选中的日期交给 OnTimeSelectListener */
	public void returnData() {
		if (builder.timeSelectListener == null) {
			return;
		}
		// Subtracts 1 to return to Calendar's 0-based month.
		Calendar c = dateOf(yearMin + yearWV.getCurrentItem(), monthMin + monthWV.getCurrentItem() - 1, dayMin + dayWV.getCurrentItem());
		// Hour and minute wheels exist only for YEAR_MONTH_DAY_HOUR_MIN and HOURS_MINS; their
		// indices are the values.
		if (hourWV != null) {
			c.set(Calendar.HOUR_OF_DAY, hourWV.getCurrentItem());
			c.set(Calendar.MINUTE, minWV.getCurrentItem());
		}
		builder.timeSelectListener.onTimeSelect(c.getTime(), contentView);
	}

	/** 把选中的起止时分交给 onHourMinTimeReture */
	public void returnTime() {
		// The listener is non-null only when the builder was made with the onHourMinTimeReture
		// constructor.
		if (builder.hourMinListener != null) {
			builder.hourMinListener.onTimeReturn(hourWV.getCurrentItem(), minWV.getCurrentItem(),
					endHourWV.getCurrentItem(), endMinWV.getCurrentItem(), contentView);
		}
	}

	/**
	 * Collects settings with chained setters; the picker reads them when build runs and reads the
	 * listeners again whenever a value is returned.
	 */
	public static class Builder {
		private final Context context;
		private OnTimeSelectListener timeSelectListener;
		private onHourMinTimeReture hourMinListener;
		private Calendar date;
		private Calendar startDate;
		private Calendar endDate;
		private int layoutRes;
		private CustomListener customListener;
		private Type type = Type.YEAR_MONTH_DAY;
		private boolean centerLabel = true;
		private int dividerColor = 0xffd5d5d5;
		private int bgColor = Color.WHITE;
		private float lineSpacingMultiplier = 1.6f;
		private int titleColor = Color.BLACK;
		private String titleText;

		/**
		 * Each constructor sets one listener type and leaves the other null, so only the matching
		 * return method delivers anything.
		 */
		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.timeSelectListener = listener;
		}

		public Builder(Context context, onHourMinTimeReture listener) {
			this.context = context;
			this.hourMinListener = listener;
		}

		/** 初始选中的时间 */
		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		/** 可选的日期范围(含两端) */
		public Builder setRangDate(Calendar startDate, Calendar endDate) {
			// Either bound may be null; the defaults from 1900 or to 2100 are then used.
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}

		public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
			// The listener is called with the inflated layout after the wheels are added.
			this.layoutRes = layoutRes;
			this.customListener = customListener;
			return this;
		}

		public Builder setType(Type type) {
			this.type = type;
			return this;
		}

		/** true: 单位只在中间一行显示; false: 每一项都带单位 */
		public Builder isCenterLabel(boolean centerLabel) {
			this.centerLabel = centerLabel;
			return this;
		}

		public Builder setDividerColor(int dividerColor) {
			this.dividerColor = dividerColor;
			return this;
		}

		public Builder setBgColor(int bgColor) {
			this.bgColor = bgColor;
			return this;
		}

		public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
			this.lineSpacingMultiplier = lineSpacingMultiplier;
			return this;
		}

		public Builder setTitleColor(int titleColor) {
			this.titleColor = titleColor;
			return this;
		}

		public Builder setTitleText(String titleText) {
			this.titleText = titleText;
			return this;
		}

		public TimePickerView build() {
			// Inflates the layout and creates the dialog at once; show must be called separately.
			return new TimePickerView(this);
		}
	}
}

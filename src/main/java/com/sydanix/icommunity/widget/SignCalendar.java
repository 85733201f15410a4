/*
 * Draws a month calendar as a 6-row by 7-column grid inside a ViewFlipper holding two identical
 * pages, and colours each day from two maps keyed by date string. init builds both pages with
 * drawFrame, points currentCalendar at the first page and fills it for the current month.
 * setCalendarDate fills whichever page currentCalendar points at for the month in calendarday,
 * writes each day's yyyy-MM-dd key into dates and lets setMarker choose the cell background from
 * marksMap, then dayBgColorMap. nextMonth and lastMonth switch currentCalendar to the hidden page,
 * redraw it and flip to it, and every mark or colour setter redraws the current page at once.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sydanix.icommunity.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignCalendar extends ViewFlipper implements OnGestureListener{

	// ~ Static fields/initializers
	// =============================================

	public final static int COLOR_BG_WEEK_TITLE = Color.parseColor("#00000000");// 日历头背景色
	public final static int COLOR_TX_WEEK_TITLE = Color.parseColor("#000000");// 日历头文字颜色
	public final static int BEFORE_TODAY_BACKGROUND = Color.parseColor("#000000");// 此日期之前的日历背景色
	/** 当前月文字颜色 */
	public final static int COLOR_TX_THIS_MONTH_DAY = Color.parseColor("#000000");
	/** 其他月文字颜色 */
	public final static int COLOR_TX_OTHER_MONTH_DAY = Color.parseColor("#B0B0B0");
	/** 日历整体背景色 */
	public final static int COLOR_BG_CALENDAR = Color.parseColor("#FFFFFF");
	// ~ Instance fields
	// =============================================

	private int width;// 每日宽
	/**
	 * Together with width, sizes each day TextView when it is first created; both come from the
	 * dayWidth and dayHeight attributes and stay 0 when the one-argument constructor is used.
	 */
	private int height;// 每日高
	private GestureDetector gd;// 用于手势处理
	/** 上一个月还是 下一个月 */
	private LinearLayout currentCalendar, firstCalendar, secondCalendar;
	/**
	 * Always the 1st of the shown month, so getDay() on it gives the weekday where day 1 goes; its
	 * getYear() counts from 1900 and getMonth() is 0-based.
	 */
	private Date calendarday;// 显示的年月
	/**
	 * 42 cells fit any month: a 31-day month whose 1st is a Saturday needs 6 blanks + 31 days = 37
	 * cells, still within 6 rows.
	 */
	private int ROWS_TOTAL = 6;// 6行日期
	private int COLS_TOTAL = 7;// 7列日期（星期）
	private Date thisday;// 当天的calendar
	/**
	 * Filled by setCalendarDate for the current page; null marks a blank cell before day 1 or
	 * after the last day, and the strings are the keys looked up in marksMap and dayBgColorMap.
	 */
	private String[][] dates = new String[ROWS_TOTAL][COLS_TOTAL];//存储日历中日期 的 格式化后的 字符串
	/**
	 * Labels start on Sunday, matching Date.getDay() where 0 is Sunday, so column j shows weekday
	 * j.
	 */
	private String[] weekday = new String[] {"日","一","二","三","四","五","六"};//日历头
	/** 当前年 个几月 */
	private int calendarYear, calendarMonth;
	/*** 日期对应的标记 */
	private Map<String, Integer> marksMap = new HashMap<String, Integer>();

	/*** 日期对应的背景颜色 */
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();

	private OnCalendarClickListener onCalendarClickListener;// 日历click 接口
	/**
	 * Called after nextMonth or lastMonth with the full year and the 1-based month.
	 */
	private OnCalendarDateChangedListener onCalendarDateChangedListener;// 月份翻页接口

	public SignCalendar(Context context) {
		super(context);
		thisday = new Date();
		init();
	}

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thisday = new Date();
		// dayWidth and dayHeight default to 0 when the attributes are absent; the TypedArray is
		// recycled before init() runs.
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.SignCalendar);
		width = a.getDimensionPixelSize(R.styleable.SignCalendar_dayWidth, 0);// 每日宽属性
		height = a.getDimensionPixelSize(R.styleable.SignCalendar_dayHeight, 0);// 每日高属性
		a.recycle();
		init();
	}

	/**
	 * Must run before any other call, since getDateView and setCalendarDate need the two pages
	 * built here; only the first page is filled now, and the second stays empty until the first
	 * nextMonth or lastMonth.
	 */
	public void init() {
		gd = new GestureDetector(getContext(), this);
		firstCalendar = new LinearLayout(getContext());
		firstCalendar.setOrientation(LinearLayout.VERTICAL);
		firstCalendar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));// 充满父容器
		secondCalendar = new LinearLayout(getContext());
		secondCalendar.setOrientation(LinearLayout.VERTICAL);
		secondCalendar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(	LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		currentCalendar = firstCalendar;
		addView(firstCalendar);
		addView(secondCalendar);
		drawFrame(firstCalendar);// 画日历头边框
		drawFrame(secondCalendar);// 画日历头边框
		calendarYear = thisday.getYear() + 1900;
		calendarMonth = thisday.getMonth();// 返回值比实际的月份小1
		// Pinned to day 1 so setCalendarDate can read the weekday of the 1st.
		calendarday = new java.util.Date(calendarYear - 1900, calendarMonth, 1);// 日历显示的年月
		setCalendarDate();// 画出日历
	}

	/** 画日历头边框 */
	private void drawFrame(LinearLayout linear) {
		// Each page gets a header row of weekday names and, after it, a grid container of 6 rows
		// by 7 RelativeLayout cells; getDateView relies on this order and finds the grid at child
		// index 1.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setBackgroundColor(COLOR_BG_WEEK_TITLE);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		linear.addView(layout);
		for (int i = 0; i < COLS_TOTAL; i++) {
			TextView textView = new TextView(getContext());
			textView.setGravity(Gravity.LEFT);
			textView.setPadding(16, 10, 0, 10);
			textView.setText(weekday[i]);
			textView.setTextColor(Color.BLACK);
			// Width 0 with weight 1 splits the header row into 7 equal columns.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.FILL_PARENT, 1);
			params.setMargins(16, 0, 0, 0);
			textView.setLayoutParams(params);
			layout.addView(textView);
		}
		LinearLayout layout1 = new LinearLayout(getContext());
		layout1.setOrientation(LinearLayout.VERTICAL);
		layout1.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 7));
		// The header has weight 0.5 and the grid weight 7 with height 0, so most of the page
		// height goes to the grid, shared evenly by its 6 rows of weight 1.
		linear.addView(layout1);
		for (int k = 0; k < ROWS_TOTAL; k++) {
			LinearLayout layout2 = new LinearLayout(getContext());
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0, 1);
			params.setMargins(0, 0, 0, 10);
			layout2.setLayoutParams(params);
			layout2.setGravity(Gravity.AXIS_CLIP);
			layout1.addView(layout2);
			for (int i = 0; i < COLS_TOTAL; i++) {
				// Cells start empty; setCalendarDate adds one TextView to a cell the first time it
				// draws it.
				RelativeLayout cellLayout = new RelativeLayout(getContext());
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.FILL_PARENT, 1);
				params1.setMargins(15, 0, 15, 0);
				cellLayout.setLayoutParams(params1);
				cellLayout.setGravity(Gravity.AXIS_CLIP);
				layout2.addView(cellLayout);
			}
		}
	}

	/** 正式设置日历,画出日历 */
	private void setCalendarDate() {
		// Next day number to place; it only advances when a cell is filled.
		int today = 1;
		// 0 for Sunday through 6 for Saturday, which is also the column of day 1.
		int day_of_week = calendarday.getDay();

		// getDateNum takes the 1900-based year and 0-based month straight from Date; a February in
		// a leap year yields 29.
		int currentMonthMaxDay = getDateNum(calendarday.getYear(),calendarday.getMonth());

		for (int i = 0; i < ROWS_TOTAL; i++) {
			for (int j = 0; j < COLS_TOTAL; j++) {
				// When the 1st is not a Sunday, the cells before it are cleared and skipped. If the 1st is a
				// Wednesday, getDay() is 3, j becomes 2, and the loop's j++ puts day 1 in column
				// 3.
				if (i == 0 && j == 0 && day_of_week != 0) {
					int year_pre, month_pre;
					if (calendarday.getMonth() == 0) {
						month_pre = 11;
						year_pre = calendarday.getYear() - 1;
					} else {
						month_pre = calendarday.getMonth() - 1;
						year_pre = calendarday.getYear();
					}
					getDateNum(year_pre, month_pre);
					// Clears the leading cells, which may still hold text from a month drawn
					// earlier on this page.
					for (int k = 0; k < day_of_week; k++) {
						dates[0][k] = null;
						RelativeLayout preLayout = getDateView(0, k);
						if (preLayout.getChildCount() > 0) {
							TextView preText = (TextView) preLayout.getChildAt(0);
							preText.setText("");
							preText.setBackgroundResource(R.color.color_white);
						}
					}
					// 跳过本月1号之前的空位
					j = day_of_week - 1;
				} else {// 从第二个空之后都会进入
					RelativeLayout layout = getDateView(i, j);// 获取相应位置的LinearLayout
					layout.setGravity(Gravity.TOP);// 上
					TextView calndertext;
					// Cells reuse the TextView made on their first draw, so the day text is always
					// child 0, which setMarker and the clearing code rely on.
					if (layout.getChildCount() > 0) {
						calndertext = (TextView) layout.getChildAt(0);
					} else {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
						calndertext = new TextView(getContext());
						calndertext.setLayoutParams(params);
						params.setMargins(10, 10, 10, 10);
						calndertext.setGravity(Gravity.BOTTOM | Gravity.CENTER);// 下中
						layout.addView(calndertext);
					}
					// today counts from 1 up to the month's length. Cells after the last day are
					// cleared.
					if (today <= currentMonthMaxDay) {
						// Example: with a Wednesday 1st, day 1 lands at (0,3) and day 31 at (4,5),
						// since 3 + 30 = 33 = 4 × 7 + 5.
						dates[i][j] = format(new Date(calendarday.getYear(),calendarday.getMonth(), today));
						calndertext.setText(Integer.toString(today));
						calndertext.setTextSize(13);
						if (thisday.getDate() == today && thisday.getMonth() == calendarday.getMonth()
								&& thisday.getYear() == calendarday.getYear()) {
							calndertext.setTextColor(COLOR_TX_THIS_MONTH_DAY);// 未过期，本月
						} else if (thisday.getMonth() == calendarday.getMonth()
								&& thisday.getYear() == calendarday.getYear()) {
							calndertext.setTextColor(COLOR_TX_THIS_MONTH_DAY);// 未过期，本月
						} else {
							calndertext.setTextColor(COLOR_TX_OTHER_MONTH_DAY);// 未过期的其他月
						}
						// setMarker is only reached for filled cells, so dates[i][j] is non-null
						// when it looks up the maps.
						setMarker(layout, i, j);
						today++;
					} else {
						// Trailing cells become blank and null, so getDate reports them as outside
						// the month.
						dates[i][j] = null;
						calndertext.setText("");
						calndertext.setBackgroundResource(R.color.color_white);
					}
				}
			}// end for j
		}// end for i
	}

	/** 去往特定的某年月 */
	public void showCalendar(int year, int month) {
		// month is 1-based here while calendarMonth is 0-based; the current page is redrawn in
		// place, with no flip and no date-changed callback.
		calendarYear = year;
		calendarMonth = month - 1;
		calendarday = new java.util.Date(calendarYear - 1900, calendarMonth, 1);
		setCalendarDate();
	}

	/** 去往当前年月 */
	public void showCalendar() {
		// Reads the clock now, unlike thisday, which is set at construction or by setThisday.
		Date date = new Date();
		calendarYear = date.getYear() + 1900;
		calendarMonth = date.getMonth();
		calendarday = new java.util.Date(calendarYear - 1900, calendarMonth, 1);
		setCalendarDate();
	}

	/** 当前月的下一个月 */
	public synchronized void nextMonth() {
		// Switching pages before redrawing makes setCalendarDate fill the hidden page, which
		// showNext then brings into view while the old page keeps the previous month.
		if (currentCalendar == firstCalendar) {
			currentCalendar = secondCalendar;
		} else {
			currentCalendar = firstCalendar;
		}
		// December wraps to January of the next year, so the listener receives year + 1 and month
		// 1.
		if (calendarMonth == 11) {
			calendarYear += 1;
			calendarMonth = 0;
		} else
			calendarMonth += 1;
		calendarday = new java.util.Date(calendarYear - 1900, calendarMonth, 1);
		setCalendarDate();
		showNext();
		if (onCalendarDateChangedListener != null)
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear,calendarMonth + 1);
	}

	/** 当前月的上一个月 */
	public synchronized void lastMonth() {
		if (currentCalendar == firstCalendar) {
			currentCalendar = secondCalendar;
		} else {
			currentCalendar = firstCalendar;
		}
		// January wraps to December of the previous year, so the listener receives year - 1 and
		// month 12.
		if (calendarMonth == 0) {
			calendarYear -= 1;
			calendarMonth = 11;
		} else
			calendarMonth -= 1;
		calendarday = new java.util.Date(calendarYear - 1900, calendarMonth, 1);
		setCalendarDate();
		// With only two children, showPrevious also lands on the page just redrawn.
		showPrevious();
		if (onCalendarDateChangedListener != null)
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear,calendarMonth + 1);
	}

	public int getCalendarYear() {
		return calendarday.getYear() + 1900;
	}

	public int getCalendarMonth() {
		return calendarday.getMonth() + 1;
	}

	/*** 某天添加标记 */
	public void addMark(Date mdate, int markType) {
		// The Date is turned into the same yyyy-MM-dd key written into dates, so the mark matches
		// its cell.
		String strDate = format(mdate);
		addMark(strDate, markType);
	}

	/*** 某天添加标记 */
	public void addMark(String date, int markType) {
		// String keys are stored as given, so only a four-digit year with two-digit month and day
		// matches a cell; a later mark for the same key replaces the earlier type.
		marksMap.put(date, markType);
		setCalendarDate();
	}

	/*** 多天添加标记 */
	public void addMarks(Date[] dates, int markType) {
		// All dates go into the map before a single redraw.
		for (int i = 0; i < dates.length; i++) {
			marksMap.put(format(dates[i]), markType);
		}
		setCalendarDate();
	}

	/*** 多天添加标记 */
	public void addMarks(List<String> dateStrings, int markType) {
		for (int i = 0; i < dateStrings.size(); i++) {
			marksMap.put(dateStrings.get(i), markType);
		}
		setCalendarDate();
	}

	/*** 删除某天标记 */
	public void removeMark(Date mdate) {
		String strDate = format(mdate);
		removeMark(strDate);
	}

	/*** 删除某天标记 */
	public void removeMark(String date) {
		// Removing a key that is absent changes nothing but still redraws.
		marksMap.remove(date);
		setCalendarDate();
	}

	/*** 删除所有标记 */
	public void removeAllMarks() {
		marksMap.clear();
		setCalendarDate();
	}

	/** 设置相应某天的背景色 */
	public void setCalendarDayBgColor(final Date mdate, int colorRes) {
		setCalendarDayBgColor(format(mdate), colorRes);
	}

	public void setCalendarDayBgColor(final String date, int colorRes) {
		// colorRes is later passed to setBackgroundResource, so it must be a resource id, not an
		// ARGB colour.
		dayBgColorMap.put(date, colorRes);
		setCalendarDate();
	}

	/**
	 *
	 * @param dateString
	 *            2015-04-02
	 * @param colorRes
	 *            背景色
	 */
	public void setCalendarDaysBgColor(List<String> dateString, int colorRes) {
		for (int i = 0; i < dateString.size(); i++) {
			dayBgColorMap.put(dateString.get(i), colorRes);
		}
		setCalendarDate();
	}

	/**
	 *
	 * @param dateString
	 *            2015-04-02
	 * @param colorRes
	 *            背景色
	 */
	public void setCalendarDayBgColor(String[] dateString, int colorRes) {
		for (int i = 0; i < dateString.length; i++) {
			dayBgColorMap.put(dateString[i], colorRes);
		}
		setCalendarDate();
	}

	/** 删除相应某天的背景色 */
	public void removeCalendarDayBgColor(final Date mdate) {
		String date = format(mdate);
		removeCalendarDayBgColor(date);
	}

	/** 删除相应某天的背景色 */
	public void removeCalendarDayBgColor(final String date) {
		dayBgColorMap.remove(date);
		setCalendarDate();
	}

	/** 删除所有某天背景色 */
	public void removeAllBgColor() {
		dayBgColorMap.clear();
		setCalendarDate();
	}

	/**
	 * 某行、某天的数据
	 * @param x 行
	 * @param y 列
	 * @return
     */
	public String getDate(int x, int y) {
		// x is the row (0..5) and y the column (0..6). The value is null for a cell outside the
		// drawn month.
		return dates[x][y];
	}

	/**
	 * 数据是否有标记
	 * @param date
	 * @return
     */
	public boolean hasMarked(String date){
		// True for any marked date whatever its mark type, false for dates without a mark.
		return marksMap.get(date) !=null;
	}

	/** 清空所有标记 */
	public void clearAll() {
		// Unlike removeAllMarks and removeAllBgColor, this does not redraw, so the grid keeps its
		// old backgrounds until the next redraw.
		marksMap.clear();
		this.dayBgColorMap.clear();
	}

	/*** 标记日历上有记录的日期 */
	private void setMarker(RelativeLayout layout, int x, int y) {
		layout.getChildCount();
		// A marked day gets the circle background with white text. Any other day gets black text on
		// the background colour set for it, or on white.
		if (marksMap.get(dates[x][y]) != null) {
			TextView mark = (TextView) layout.getChildAt(0);
			mark.setBackgroundResource(R.drawable.shape_circle_view);
			mark.setTextColor(Color.WHITE);
		}else {
			TextView mark = (TextView) layout.getChildAt(0);
			// With no colour set for the day, the background falls back to the white colour
			// resource.
			Integer bgColor = dayBgColorMap.get(dates[x][y]);
			mark.setBackgroundResource(bgColor != null ? bgColor : R.color.color_white);
			mark.setTextColor(Color.BLACK);
		}
	}

	/*** 返回 year 年 month 月的天数 */
	private int getDateNum(int year, int month) {
		// clear() drops the current time fields so only the year and month set here decide the
		// result; month is 0-based like Calendar.MONTH, and year arrives 1900-based.
		final Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year + 1900);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取某行某列的View
	 * @param x
	 * @param y
     */
	private RelativeLayout getDateView(int x, int y) {
		// Reads from the page currentCalendar points at: child 1 is the grid container after the
		// header, then row x (0..5), then cell y (0..6).
		LinearLayout layout = (LinearLayout) currentCalendar.getChildAt(1);
		LinearLayout layout1 = (LinearLayout) layout.getChildAt(x);
		return (RelativeLayout) layout1.getChildAt(y);
	}

	private String format(Date date) {
		// Example: getYear() 115, getMonth() 3 and getDate() 2 give "2015-04-02".
		return addZero(date.getYear() + 1900, 4) + "-"
				+ addZero(date.getMonth() + 1, 2) + "-"
				+ addZero(date.getDate(), 2);
	}

	private static String addZero(int num, int digit) {
		// Two-digit values below 10 get one leading zero, so 7 becomes "07" and 12 stays "12";
		// four-digit years of 1000 and above are returned as they are.
		if (digit == 2) {
			if (num < 10) {
				return "0" + num;
			}
		} else if (digit == 4) {
			if (num < 10) {
				return "000" + num;
			}
			if (num < 100 && num > 10) {
				return "00" + num;
			}
			if (num < 1000 && num > 100) {
				return "0" + num;
			}
		}

		return "" + num;
	}

	/**
	 * 以下为实现手势方法
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Every touch goes through the gesture detector first; if it reports the event handled,
		// the child views never see it, otherwise normal dispatch continues.
		if (gd != null) {
			if (gd.onTouchEvent(event)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return this.gd.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > 20) {

		}else if (e1.getX() - e2.getX() > 20) {

		} else {

		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 接口
	public OnCalendarClickListener getOnCalendarClickListener() {
		return onCalendarClickListener;
	}

	public void setOnCalendarClickListener(
			OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
		return onCalendarDateChangedListener;
	}

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	public Date getThisday() {
		return thisday;
	}

	/**
	 * Read by setCalendarDate, so a new day takes effect at the next redraw.
	 */
	public void setThisday(Date thisday) {
		this.thisday = thisday;
	}

	/**
	 * Returns the live map, so changes made through it show at the next redraw.
	 */
	public Map<String, Integer> getDayBgColorMap() {
		return dayBgColorMap;
	}

	/**
	 * Replaces the map setMarker reads, without redrawing.
	 */
	public void setDayBgColorMap(Map<String, Integer> dayBgColorMap) {
		this.dayBgColorMap = dayBgColorMap;
	}

	/** 日历点击事件接口 */
	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/*** 月份翻页监听 */
	public interface OnCalendarDateChangedListener {
		/**
		 * month is 1-based.
		 */
		void onCalendarDateChanged(int year, int month);
	}

}

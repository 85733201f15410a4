/*
 * A full-screen popup that lets the user pick a date, a time or both on up to five number wheels,
 * and keeps the chosen instant in one shared Calendar. The constructor builds every wheel from the
 * current time. initValues must then be called to set the label and pattern. The pattern decides
 * which wheels are shown, and the OK button and the preview text format with it. Each wheel
 * listener writes its value into the Calendar and refreshes the preview. OK formats that same
 * Calendar, hands the string to the listener and dismisses.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.icommunity.R;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * The class is also the Formatter for the month, day, hour and minute wheels, so they show two
 * digits.
 */
public class DatePickerPopupWindow extends PopupWindow implements NumberPicker.Formatter {

    private static final Log logger = LogFactory.getLog(DatePickerPopupWindow.class);

    private Context mContext;
    private View mYearNpContainer;
    private NumberPicker mYearNp;

    private View mMonthNpContainer;
    private NumberPicker mMonthNp;

    private View mDateNpContainer;
    private NumberPicker mDateNp;

    private View mHourNpContainer;
    private NumberPicker mHourNp;
    private View mMinuteNpContainer;
    private NumberPicker mMinuteNp;

    private Button mCancelBtn;
    private Button mOkBtn;
    private View mOverlay;
    private TextView mSnapTv;

    private String mSnapLabel;
    private String mDateFormat;

    /**
     * This is the one selected instant shared by all wheels, the preview and OK. It starts at the
     * moment of construction.
     */
    private Calendar mCal;

    /**
     * The "00" pattern pads one digit to two, e.g. 7 becomes "07".
     */
    private DecimalFormat mNumberFormatter = new DecimalFormat("00");

    private OnDatePickerListener mOnDatePickerListener;

    public DatePickerPopupWindow(final Context context) {
        super(context);

        mContext = context;

        initViews();
    }

    /**
     * The pattern string does double duty: it picks the visible wheels and is the output format.
     * An unknown pattern shows all five wheels. Fields of hidden wheels, such as the hour under
     * "yyyy-MM-dd", stay in mCal but are dropped by the format.
     */
    public void initValues(String snapLabel, String dateFormat) {
        mSnapLabel = snapLabel;
        mDateFormat = dateFormat;
        switch (mDateFormat) {
            case "yyyy-MM-dd HH:mm":
                mYearNpContainer.setVisibility(View.VISIBLE);
                mMonthNpContainer.setVisibility(View.VISIBLE);
                mDateNpContainer.setVisibility(View.VISIBLE);
                mHourNpContainer.setVisibility(View.VISIBLE);
                mMinuteNpContainer.setVisibility(View.VISIBLE);
                break;
            case "yyyy-MM-dd":
                mYearNpContainer.setVisibility(View.VISIBLE);
                mMonthNpContainer.setVisibility(View.VISIBLE);
                mDateNpContainer.setVisibility(View.VISIBLE);
                mHourNpContainer.setVisibility(View.GONE);
                mMinuteNpContainer.setVisibility(View.GONE);
                break;
            case "yyyy-MM":
                mYearNpContainer.setVisibility(View.VISIBLE);
                mMonthNpContainer.setVisibility(View.VISIBLE);
                mDateNpContainer.setVisibility(View.GONE);
                mHourNpContainer.setVisibility(View.GONE);
                mMinuteNpContainer.setVisibility(View.GONE);
                break;
            case "HH:mm":
                mYearNpContainer.setVisibility(View.GONE);
                mMonthNpContainer.setVisibility(View.GONE);
                mDateNpContainer.setVisibility(View.GONE);
                mHourNpContainer.setVisibility(View.VISIBLE);
                mMinuteNpContainer.setVisibility(View.VISIBLE);
                break;
            default:
                mYearNpContainer.setVisibility(View.VISIBLE);
                mMonthNpContainer.setVisibility(View.VISIBLE);
                mDateNpContainer.setVisibility(View.VISIBLE);
                mHourNpContainer.setVisibility(View.VISIBLE);
                mMinuteNpContainer.setVisibility(View.VISIBLE);
                break;
        }
        // The preview can only be built here, once both the label and the pattern are known.
        updateSnap();
    }

    /**
     * The constructor calls this after mContext is set, and the inflater needs that context.
     */
    public void initViews() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_win_date_picker, null);

        mYearNpContainer = view.findViewById(R.id.year_np_container);
        mMonthNpContainer = view.findViewById(R.id.month_np_container);
        mDateNpContainer = view.findViewById(R.id.date_np_container);
        mHourNpContainer = view.findViewById(R.id.hour_np_container);
        mMinuteNpContainer = view.findViewById(R.id.minute_np_container);
        mSnapTv = (TextView) view.findViewById(R.id.snap_tv);
        mYearNp = (NumberPicker) view.findViewById(R.id.year_np);
        mMonthNp = (NumberPicker) view.findViewById(R.id.month_np);
        mDateNp = (NumberPicker) view.findViewById(R.id.date_np);
        mHourNp = (NumberPicker) view.findViewById(R.id.hour_np);
        mMinuteNp = (NumberPicker) view.findViewById(R.id.minute_np);

        mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        mOkBtn = (Button) view.findViewById(R.id.btn_ok);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDatePickerListener != null) {
                    // This formats mCal with the pattern from initValues. The window dismisses
                    // whether or not a listener is set.
                    mOnDatePickerListener.pick(DateUtil.getDateStr(mCal.getTime(), mDateFormat));
                }
                dismiss();
            }
        });

        // init number picker value
        mCal = Calendar.getInstance();
        int year = mCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the wheel's 1..12 range.
        int month = mCal.get(Calendar.MONTH) + 1;
        int date = mCal.get(Calendar.DAY_OF_MONTH);
        int hour = mCal.get(Calendar.HOUR_OF_DAY);
        int minute = mCal.get(Calendar.MINUTE);

        // The year wheel spans a hundred years on each side of the current year Y, that is Y-100
        // to Y+100.
        mYearNp.setMinValue(year - 100);
        mYearNp.setMaxValue(year + 100);
        mYearNp.setValue(year);
        // Blocking descendant focus keeps the inner edit field from taking focus, so values are
        // scrolled rather than typed.
        mYearNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                logger.debug("mYearNp.newVal====" + newVal);
                // The day is set to 1 before the year changes so the lenient Calendar cannot roll
                // over. For example, the 29th of February moved to a non-leap year would otherwise
                // become the 1st of March. The new day count is then read. setMaxValue pulls a
                // too-large wheel value down to it, and the day is restored from the wheel.
                mCal.set(Calendar.DAY_OF_MONTH, 1);
                mCal.set(Calendar.YEAR, newVal);
                mDateNp.setMaxValue(mCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                mCal.set(Calendar.DAY_OF_MONTH, mDateNp.getValue());

                updateSnap();
            }
        });

        mMonthNp.setMinValue(1);
        mMonthNp.setMaxValue(12);
        mMonthNp.setValue(month);
        mMonthNp.setFormatter(this);
        mMonthNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMonthNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                logger.debug("mMonthNp.newVal====" + newVal);
                // The same guard applies for months. Moving from the 31st of January to February
                // first sets day 1, the maximum becomes 28 or 29, the wheel's 31 is clamped, and
                // that value goes back into mCal.
                mCal.set(Calendar.DAY_OF_MONTH, 1);
                mCal.set(Calendar.MONTH, newVal - 1);

                mDateNp.setMaxValue(mCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                mCal.set(Calendar.DAY_OF_MONTH, mDateNp.getValue());

                updateSnap();
            }
        });

        // The maximum comes from the current month and is set before setValue, so today's day is
        // already in range.
        mDateNp.setMaxValue(mCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDateNp.setMinValue(1);
        mDateNp.setValue(date);
        mDateNp.setFormatter(this);
        mDateNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                logger.debug("mDateNp.newVal====" + newVal);
                mCal.set(Calendar.DAY_OF_MONTH, newVal);

                updateSnap();
            }
        });
        mDateNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mHourNp.setMinValue(0);
        mHourNp.setMaxValue(23);
        mHourNp.setValue(hour);
        mHourNp.setFormatter(this);
        mHourNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                logger.debug("mDateNp.newVal====" + newVal);
                // Hour and minute changes touch only their own field, because no other wheel's
                // range depends on them.
                mCal.set(Calendar.HOUR_OF_DAY, newVal);

                updateSnap();
            }
        });
        mHourNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mMinuteNp.setMinValue(0);
        mMinuteNp.setMaxValue(59);
        mMinuteNp.setValue(minute);
        mMinuteNp.setFormatter(this);
        mMinuteNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                logger.debug("mDateNp.newVal====" + newVal);
                mCal.set(Calendar.MINUTE, newVal);

                updateSnap();
            }
        });
        mMinuteNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The popup fills the screen, takes focus for key and touch events, and uses a transparent
        // background so only the inflated layout is visible.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(view);
    }

    /**
     * The preview is the label, a space, and mCal in the current pattern. With the label "Start"
     * and the pattern "HH:mm" it reads, e.g., "Start 09:05".
     */
    private void updateSnap() {
        mSnapTv.setText(mSnapLabel + " " + DateUtil.getDateStr(mCal.getTime(), mDateFormat));
    }

    /**
     * Numbers of two or more digits pass unchanged, e.g. 100 gives "100". The year wheel has no
     * formatter set, so it never comes here.
     */
    @Override
    public String format(int value) {
        return mNumberFormatter.format(value);
    }

    public void setOnDatePickerListener(OnDatePickerListener onDatePickerListener) {
        this.mOnDatePickerListener = onDatePickerListener;
    }

    /**
     * Receives the string that OK formats from mCal.
     */
    public static interface OnDatePickerListener {
        public void pick(String dateStr);
    }

}

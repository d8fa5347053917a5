// Stand-in for GregorianLunarCalendar (cn.carbs.android.gregorianlunarcalendar.library.view): a
// year / month / day picker that starts at the given date and gives back the picked one. It picks
// Gregorian dates only; the lunar flag is kept but shows the same fields.
package cn.carbs.android.gregorianlunarcalendar.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;

/**
 * The day picker's maximum follows the picked year and month through updateDayRange, and init sets
 * the year and month before the day, so the day is set only once the picker's maximum matches that
 * month's length (28 or 29 for February). The flag given to init comes back unchanged in
 * CalendarData.
 */
public class GregorianLunarCalendarView extends LinearLayout {

    public static class CalendarData {
        private final Calendar calendar;
        public final boolean isGregorian;

        CalendarData(Calendar calendar, boolean isGregorian) {
            this.calendar = calendar;
            this.isGregorian = isGregorian;
        }

        public Calendar getCalendar() {
            return calendar;
        }
    }

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private boolean isGregorian = true;

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        year = picker(1901, 2100);
        month = picker(1, 12);
        day = picker(1, 31);
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);
        init(Calendar.getInstance(), true);
    }

    private NumberPicker picker(int min, int max) {
        NumberPicker p = new NumberPicker(getContext());
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return p;
    }

    public void init(Calendar calendar, boolean isGregorian) {
        this.isGregorian = isGregorian;
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public CalendarData getCalendarData() {
        return new CalendarData(new ChineseCalendar(year.getValue(), month.getValue() - 1, day.getValue()), isGregorian);
    }
}

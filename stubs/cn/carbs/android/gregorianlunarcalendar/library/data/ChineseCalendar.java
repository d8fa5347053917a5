// Stand-in for GregorianLunarCalendar (cn.carbs.android.gregorianlunarcalendar.library.data): the
// picked date; YEAR, MONTH and DATE are Gregorian.
package cn.carbs.android.gregorianlunarcalendar.library.data;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChineseCalendar extends GregorianCalendar {

    public ChineseCalendar(Calendar calendar) {
        setTimeInMillis(calendar.getTimeInMillis());
    }

    public ChineseCalendar(int year, int month, int day) {
        super(year, month, day);
    }
}

/*
 * Converts Gregorian calendar fields to a solar date by counting days from a fixed base and
 * splitting that count into 33-year and 4-year cycles. Both public methods go through toSolar, and
 * ConvertToSolarDate parses its text first.
 */
package ir.teldaren.obd.utils.component;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the Persian solar (Jalali) calendar, written yyyy/MM/dd.
 */
public class CalendarTool {

    public static String getCurrentSolarDate() {
        return toSolar(Calendar.getInstance());
    }

    /** Converts "yyyy-MM-dd HH:mm:ss"; text that does not parse comes back as it was. */
    public static String ConvertToSolarDate(String gregorian) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(gregorian);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return toSolar(c);
        } catch (ParseException e) {
            return gregorian;
        }
    }

    private static String toSolar(Calendar c) {
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int[] sumDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // gy2 is the next year from March on, so a leap day enters the count only once March has
        // passed.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + sumDays[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // Days 0 to 365 stay in a block's first year; later years take 365 days each. E.g. days
        // 400 adds one year and leaves day 34, which is month 2, day 4.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // Months 1 to 6 have 31 days (6 × 31 = 186) and the rest have 30.
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd);
    }
}

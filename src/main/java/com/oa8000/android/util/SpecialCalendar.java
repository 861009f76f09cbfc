/*
 * Gregorian calendar helpers: the leap-year rule, the day count of a month, and the weekday of a
 * month's first day, numbered from 0 for Sunday.
 */
package com.oa8000.android.util;

import java.util.Calendar;

/**
 * 公历的年、月计算
 */
public class SpecialCalendar {

    public boolean isLeapYear(int year) {
        // A year divisible by 100 is leap only if it is also divisible by 400.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /**
     * 某月的天数；month为0时表示上一年的12月
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        // Months are numbered 1 to 12; 0 falls to the default and gets December's 31 days.
        switch (month) {
            case 2:
                return isLeapyear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * 某月1日是星期几，0为星期日，6为星期六
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // clear() drops the current time, and Calendar months are zero-based, so month 1 is passed
        // as 0.
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }
}

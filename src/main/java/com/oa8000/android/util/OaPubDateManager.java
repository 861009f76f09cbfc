/*
 * Holds one Date plus a flag telling whether construction produced a usable value, and derives
 * calendar fields, shifted dates, and week and month boundaries from it. The no-argument and Date
 * constructors always mark the value valid. The String constructors parse text, break it apart
 * with partitionString and split, and clear the flag on any failure. Most query and arithmetic
 * methods return null or -1 while the flag is clear, but the field getters and week-number helpers
 * read the date directly. Arithmetic works on a Calendar copy in the default time zone, so the
 * stored date is never changed after construction.
 */
package com.oa8000.android.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * 日付管理类
 */
public class OaPubDateManager {

	/**
	 * Assigned only in constructors, and only on success, so it stays null whenever a String
	 * constructor fails.
	 */
	private Date date; // 保存的日时

	/**
	 * Gate checked by most accessors: false means date is unusable, and they answer null or -1
	 * instead of reading it.
	 */
	private boolean correctFlg; // 时间字符串解析标识

	// HH:mm:ss
	public static final String HH_MM_SS = "HH:mm:ss";

	// HH:mm
	public static final String HH_MM = "HH:mm";

	/**
	 * 無参构造函数.
	 */
	public OaPubDateManager() {
		super();
		date = new java.util.Date();
		correctFlg = true;
	}

	/**
	 * 構造.
	 * 
	 * @param newDate
	 *            新しい日時
	 */
	public OaPubDateManager(Date newDate) {
		super();
		this.date = newDate;
		correctFlg = true;
	}

	/**
	 * yyyy-MM-dd HH:mm:ssの書式で日時を構築.
	 * 
	 * @param newDate
	 *            新しい日時
	 */
	public OaPubDateManager(String newDate) {

		super();

		/* １．パラメータチェック */
		if (newDate == null) {
			// Returning here leaves date null, so every flag-checking accessor then returns null.
			correctFlg = false;
			return;
		}

		// 日付フォマッタ
		// 代表的な日付フォマッタ

		// 0:yyyy-MM-dd
		// 1:HH:mm:ss
		// 2:HH:mm
		// 3:yyyy-MM-dd HH:mm
		// 4:yyyy-MM-dd HH:mm:ss

		// 受け取れる形式は：（HH:mm）（HH:mm:ss）（yyyy-MM-dd）（yyyy-MM-dd HH:mm）（yyyy-MM-dd HH:mm:ss）
		// Ⅰ．初期化
		String strDate = "";
		String strTime = "";
		String strYear = null;
		String strMonth = null;
		String strDay = null;
		String strHour = null;
		String strMinute = null;
		String strSecond = null;
		// 時間に秒刻度があるかどうか
		boolean isHaveSecond = false;

		// Ⅱ．ロジック

		// １．パラメータを空白で日付と時間に分割する
		List dateAndTime = partitionString(newDate, ' ');

		// ２．日付、時間の指定
		for (int i = 0; i < dateAndTime.size(); i++) {
			String subDateAndTime = (String) dateAndTime.get(i);
			subDateAndTime = subDateAndTime.trim();
			// A piece with a colon after its first character is the time, and any other non-empty
			// piece is the date. A later piece overwrites an earlier one, and empty pieces from
			// repeated spaces are skipped, so "  09:30" still yields time "09:30" and no date.
			if (subDateAndTime.indexOf(":") > 0) {
				strTime = subDateAndTime;
				continue;
			}
			if (!"".equals(subDateAndTime)) {
				strDate = subDateAndTime;
			}
		}

		// ３．日付を展開する
		if (!"".equals(strDate)) {
			// split drops a trailing empty piece, so text ending in '-' such as "12-04-" yields
			// two items and is rejected here.
			String[] dateItems = split(strDate, "-");
			// dateItems={"年"，"月"，"日"}のような状況があるはず
			if (dateItems.length != 3) {
				// 日付の後の内容が「年-月-日」の形式ではない場合
				correctFlg = false;
				return;

			} else {
				strYear = dateItems[0];
				strMonth = dateItems[1];
				strDay = dateItems[2];
			}
		}

		// ４．時間を展開する
		if (!"".equals(strTime)) {
			// partitionString keeps empty items for doubled colons and turns a "null" item into an
			// empty one, so an item's position still tells hour, minute and second apart. Fewer
			// than two items rejects the input, for example "9:" gives only ["9"].
			List timeItems = partitionString(strTime, ':');
			// datetimeItems={"時"，"分"，"秒"}のような状況があるはず
			if (timeItems.size() < 2) {
				// 時間の項目が2つ未満の場合
				correctFlg = false;
				return;

			} else {
				for (int i = 0; i < timeItems.size(); i++) {
					String subTimeItems = (String) timeItems.get(i);
					// Empty items leave their field null: with "09::15" the minute stays null, so
					// no time is built below, and if a date is present only the date is parsed.
					if (!"".equals(subTimeItems)) {
						if (i == 0) {
							strHour = subTimeItems;
						} else if (i == 1) {
							strMinute = subTimeItems;
						} else if (i == 2) {
							isHaveSecond = true;
							strSecond = subTimeItems;
						}
					}
				}
			}
		}

		// ５．日付と時間のフォマッタの選択
		strTime = "";
		SimpleDateFormat fmt = null;

		// （１）日付と時間を展開する
		if ((strYear != null && strMonth != null && strDay != null) || (strHour != null && strMinute != null)) {

			// システム日付
			// yyyy-MM-dd
			if (strYear != null) {
				// strYear is set only together with month and day, so all three are present here.
				strDate = strYear + "-" + strMonth + "-" + strDay;
			}

			// システム時間
			if (strHour != null && strMinute != null) {
				if (isHaveSecond) {
					// HH:mm:ss
					strTime = strHour + ":" + strMinute + ":" + strSecond;
				} else {
					// HH:mm
					strTime = strHour + ":" + strMinute;
				}
			}

			// （２）日付と時間のフォマッタの選択
			// ①日付だけ、時間を指定しない
			if ((!"".equals(strDate)) && ("".equals(strTime))) {
				fmt = new SimpleDateFormat("yyyy-MM-dd");

				// ②日付と時間の両方を指定する
			} else if ((!"".equals(strDate)) && (!"".equals(strTime))) {
				if (isHaveSecond) {
					fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				} else {
					fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				}

				// ③時間だけ、日付を指定しない
			} else if ((("".equals(strDate))) && (!"".equals(strTime))) {

				// With no date, the day fields take the formatter's defaults, so "09:30" parses to
				// 09:30 on January 1, 1970 in the default time zone.
				if (isHaveSecond) {
					fmt = new SimpleDateFormat("HH:mm:ss");
				} else {
					fmt = new SimpleDateFormat("HH:mm");
				}

				// ④日付と時間の両方を指定しない
			} else {

				correctFlg = false;
				return;
			}

			// ６．日時を構築する
			// this.date:パラメータが正确がどうかのチェック

			try {

				// The joined text is trimmed, so date-only or time-only input carries no extra
				// space. The formatter is lenient by default, so
				// out-of-range fields roll over instead of failing: 2011-02-30 becomes March 2.
				this.date = fmt.parse((strDate + " " + strTime).trim());
				correctFlg = true;

			} catch (ParseException e) {
				// date stays unassigned, so it keeps its null value.
				correctFlg = false;
				return;
			}

		} else {
			correctFlg = false;
		}
	}

	/**
	 * 構築日付：(HH:mm)
	 * 
	 * @param newDate
	 *            新しい時間
	 * @param pattern
	 *            時間の書式
	 */
	public OaPubDateManager(String newDate, String pattern) {
		super();
		if (newDate == null) {
			// パラメータがnullの場合
			correctFlg = false;
		} else {
			// Prefixes the text with today's date in yyyyMMdd form and extends the pattern to
			// match. A time-only pattern such as HH_MM therefore yields that time on the current
			// day rather than on the formatter's default day.
			String format = "yyyyMMdd";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String str = sdf.format(new Date());

			str = str + " " + newDate;

			format = "yyyyMMdd " + pattern;
			SimpleDateFormat fmt = new SimpleDateFormat(format);

			try {
				this.date = fmt.parse(str);
				correctFlg = true;
			} catch (ParseException e) {
				correctFlg = false;
			}
		}
	}

	/**
	 * 日付を取得する.
	 * 
	 * @return 日時
	 */
	public Date currentDate() {
		// Returns the stored instance itself, not a copy.
		if (!correctFlg) {
			return null;
		}
		return this.date;
	}

	/**
	 * タイムスマンプを取得する.
	 * 
	 * @return タイムスマンプ
	 */
	public Timestamp currentTimestamp() {
		if (!correctFlg) {
			return null;
		}
		// Builds a new Timestamp from the epoch milliseconds on each call.
		return new Timestamp(this.date.getTime());
	}

	/**
	 * 日付が正确かどうか
	 * 
	 * @return 正确True
	 */
	public boolean isCorrectDate() {
		return correctFlg;
	}

	/**
	 * 年を取得する.
	 * 
	 * @return 年
	 */
	public int getYear() {
		// The field getters read through convertToCalendar in the default time zone and do not
		// check the validity flag.
		return convertToCalendar().get(Calendar.YEAR);
	}

	/**
	 * 月を取得する.
	 * 
	 * @return 月
	 */
	public int getMonth() {
		// Calendar months run 0 to 11, so an internal 3 is reported as 4.
		return convertToCalendar().get(Calendar.MONTH) + 1;
	}

	/**
	 * 日を取得する.
	 * 
	 * @return 日
	 */
	public int getDay() {
		return convertToCalendar().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 時間を取得する.（24時制）.
	 * 
	 * @return 時間
	 */
	public int getHour() {
		return convertToCalendar().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 分を取得する.
	 * 
	 * @return 分
	 */
	public int getMinute() {
		return convertToCalendar().get(Calendar.MINUTE);
	}

	/**
	 * 默认时间取得：:
	 * 
	 * @return Date
	 */
	public static Date getDefaultTime() {
		// Passing null makes the overload start from the current time.
		return getDefaultTime(null);
	}

	/**
	 * 默认时间取得：:
	 * 
	 * @return Date
	 */
	public static Date getDefaultTime(Date now) {
		OaPubDateManager dtManager = null;
		if (now == null) {
			dtManager = new OaPubDateManager();
		} else {
			dtManager = new OaPubDateManager(now);
		}

		// 当前日期
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = fmt.format(dtManager.currentDate());
		strDate = strDate + " ";
		// 当前时间
		int hour = dtManager.getHour();
		// Rounds up to the next half hour and ignores seconds: minutes 0 to 29 give HH:30 of the
		// same hour, and 30 to 59 give :00 of the next hour. So 09:00 becomes 09:30 and 09:30
		// becomes 10:00. 23:45 becomes "24:00", which the lenient formatter turns into 00:00 of
		// the next day.
		int minute = dtManager.getMinute();
		// 取得时间
		if (minute < 30) {
			StringBuilder sBuilder = new StringBuilder(strDate);
			// Hours below 10 are padded to two digits.
			sBuilder.append(hour >= 10 ? hour : ("0" + hour));
			strDate = sBuilder.toString();
			strDate = strDate + ":30";
		} else {
			StringBuilder sBuilder = new StringBuilder(strDate);
			sBuilder.append(hour + 1 >= 10 ? (hour + 1) : ("0" + (hour + 1)));
			strDate = sBuilder.toString();
			strDate = strDate + ":00";
		}

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = dateTimeFormat.parse(strDate);
		} catch (ParseException e) {
			// On a parse failure the trace is printed and null is returned.
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 时间加小时
	 * 
	 * @param hours
	 *            加算小时
	 * @return 加算小时后的时间
	 */
	public Date addHour(int hours) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		// Each call works on a fresh Calendar copy, so repeated calls all start from the stored
		// date and never accumulate.
		Calendar cal = convertToCalendar();

		cal.add(Calendar.HOUR_OF_DAY, hours);

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 时间加分钟.
	 * 
	 * @param minutes
	 *            加算分钟
	 * @return 加算分钟后的时间
	 */
	public Date addMinute(int minutes) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		cal.add(Calendar.MINUTE, minutes);

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 时间加天.
	 * 
	 * @param days
	 *            天数
	 * @return 加天的时间
	 */
	public Date addDay(int days) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		cal.add(Calendar.DATE, days);

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 时间加月.
	 * 
	 * @param months
	 *            月
	 * @return 加月后的时间
	 */
	public Date addMonth(int months) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		// Calendar.add clamps to the last valid day, so January 31 plus one month gives the last
		// day of February.
		cal.add(Calendar.MONTH, months);

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 时间加年.
	 * 
	 * @param years
	 *            年
	 * @return 加年后的时间
	 */
	public Date addYear(int years) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		cal.add(Calendar.YEAR, years);

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 时间减小时
	 * 
	 * @param hours
	 *            减算小时
	 * @return 减小时后的时间
	 */
	public Date subHour(int hours) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		// Negates the count and reuses Calendar.add, so a negative argument moves the date forward
		// instead.
		cal.add(Calendar.HOUR_OF_DAY, hours * (-1));

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 时间减分钟.
	 * 
	 * @param minutes
	 *            减算分钟
	 * @return 减算分钟后的时间
	 */
	public Date subMinute(int minutes) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		cal.add(Calendar.MINUTE, minutes * (-1));

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 时间减天.
	 * 
	 * @param days
	 *            天数
	 * @return 减天的时间
	 */
	public Date subDay(int days) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		// DAY_OF_MONTH is the same field as the DATE used in addDay.
		cal.add(Calendar.DAY_OF_MONTH, days * (-1));

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 時間減月.
	 * 
	 * @param months
	 *            月
	 * @return 減月後的時間
	 */
	public Date subMonth(int months) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		cal.add(Calendar.MONTH, months * (-1));

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 時間減年.
	 * 
	 * @param years
	 *            年
	 * @return 減年後的時間
	 */
	public Date subYear(int years) {
		Date retDate;

		if (!correctFlg) {
			return null;
		}
		Calendar cal = convertToCalendar();

		cal.add(Calendar.YEAR, years * (-1));

		retDate = cal.getTime();
		return retDate;
	}

	/**
	 * 曜日名を取得する.<br>
	 * <p>
	 * Sunday=1 Saturday=7
	 * </p>
	 * 
	 * @return 曜日名
	 */
	public int getWeekName() {

		if (!correctFlg) {
			return -1;
		}
		return getWeekName(date);
	}

	/**
	 * EE曜日.
	 * 
	 * @return 曜日
	 */
	public String getWeek() {
		if (!correctFlg) {
			return null;
		}
		// EE gives the abbreviated weekday name in the default locale.
		return formatDate("EE");
	}

	/**
	 * 曜日取得<br>
	 * <p>
	 * Sunday=1 Saturday=7
	 * </p>.
	 * 
	 * @param newDate
	 *            日付
	 * @return 現在の曜日
	 */
	public int getWeekName(Date newDate) {
		// Null gives -1, the same error value the no-argument overload returns for an invalid
		// date.
		if (newDate == null) {
			return -1;
		}

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(newDate);

		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 取得当前日期在当月的周数.
	 * 
	 * @return 周数
	 */
	public int getWeekOfMonth() {

		// Week numbering follows the default locale's first day of week and minimal days in the
		// first week; the validity flag is not checked.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(this.date);

		return calendar.get(Calendar.WEEK_OF_MONTH);
	}

	/**
	 * 判断当年是否为闰年.
	 * 
	 * @return boolean
	 */
	public boolean checkLeapYear() {

		GregorianCalendar cal = new GregorianCalendar();
		// The calendar here only supplies its isLeapYear rule; the year comes from the stored
		// date.
		return cal.isLeapYear(getYear());
	}

	/**
	 * 取得当日開始時間Date 2011/04/08 00:00:00
	 * 
	 * @return Date
	 */
	public Date getDayStart() {

		// カレンダ,今日の始点
		Calendar calendar = new GregorianCalendar(getYear(), getMonth() - 1, getDay(), 0, 0, 0);
		// The constructor already uses the default time zone, so this call leaves the instant
		// unchanged; milliseconds are zero.
		calendar.setTimeZone(TimeZone.getDefault());
		return calendar.getTime();
	}

	/**
	 * 取得当日結束時間Date 2011/04/08 23:59:59
	 * 
	 * @return Date
	 */
	public Date getDayEnd() {

		// カレンダ,今日の終点
		Calendar calendar = new GregorianCalendar(getYear(), getMonth() - 1, getDay(), 23, 59, 59);
		// Milliseconds are zero, so the day's end is 23:59:59.000.
		calendar.setTimeZone(TimeZone.getDefault());
		return calendar.getTime();
	}

	/**
	 * 取得当前周的月曜日のDate.
	 * 
	 * @return Date
	 */
	public Date getMondayOfCurrentWeek() {

		// Weeks run Monday to Sunday here. Sunday (1) goes back 6 days and other days go back num
		// - 2, so Wednesday (4) goes back 2. The time of day is kept.
		int num = getWeekName();

		if (num == -1) {
			// エラーの場合
			return null;

		} else if (num == 1) {
			// 現場時間は日曜日の場合
			return this.subDay(6);

		} else if (num == 2) {
			// 現場時間は月曜日の場合
			return this.currentDate();

		} else {
			// 上述の場合以外
			int minusNum = num - 2;
			return this.subDay(minusNum);
		}
	}

	/**
	 * 取得当前周的日曜日のDate.
	 * 
	 * @return Date
	 */
	public Date getSundayOfCurrentWeek() {
		// Sunday closes the week, so 8 - num days are added: Wednesday (4) moves forward 4 days to
		// Sunday. The time of day is kept.
		int num = getWeekName();
		if (num == -1) {
			// エラーの場合
			return null;
		} else if (num == 1) {
			// 日曜日の場合
			return this.currentDate();
		} else {
			// 日曜日以外の場合
			int addDayNum = 8 - num;
			return this.addDay(addDayNum);
		}
	}

	/**
	 * 当月開始時間の時間Date 2011/04/01 00:00:00
	 * 
	 * @return Date
	 */
	public Date getCurrentMonthStartDay() {

		// カレンダ,今月の始点
		if (!this.isCorrectDate()) {
			return null;
		}

		// getMonth is 1-based, so subtracting 1 gives the Calendar month index; the result is day
		// 1 at midnight.
		Calendar calendar = new GregorianCalendar(this.getYear(), this.getMonth() - 1, 1, 0, 0, 0);
		calendar.setTimeZone(TimeZone.getDefault());

		return calendar.getTime();
	}

	/**
	 * 当月結束時間の時間Date 2011/04/30 00:00:00
	 * 
	 * @return Date
	 */
	public Date getCurrentMonthLastDay() {

		// カレンダ,今月の終点
		if (!this.isCorrectDate()) {
			return null;
		}

		// Passing the 1-based month as a 0-based index selects the first day of the next month,
		// and stepping back one day lands on this month's last day at midnight. For December,
		// index 12 rolls into January of the next year, so the result is December 31.
		Calendar calendar = new GregorianCalendar(this.getYear(), this.getMonth(), 1, 0, 0, 0);
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.add(Calendar.DATE, -1);

		return calendar.getTime();
	}

	/**
	 * 当月の最終日が当月の第何週かを取得する.<br>
	 * 
	 * @return int
	 */
	public int getWeekNumOfMonth() {
		// Counts weeks using the default locale's week rules.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(this.getCurrentMonthLastDay());

		int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
		return weekOfMonth;
	}

	/**
	 * 取得日期相差天数差.<br>
	 * 
	 * @param firstDate
	 * @param secondDate
	 * @return days
	 */
	public static int bigDays(Date firstDate, Date secondDate) {
		// Gives exactly the result of getDays.
		return getDays(firstDate, secondDate);
	}
	
	/**
	 * 取得日期相差天数差.<br>
	 * 
	 * @param firstDate
	 * @param secondDate
	 * @return days
	 */
	public static int getDays(Date firstDate, Date secondDate) {
		long firDate = firstDate.getTime();
		long secDate = secondDate.getTime();
		// Divides the millisecond gap by 86,400,000 and truncates toward zero, so 1.9 days gives 1
		// and -1.5 days gives -1. The result is positive when firstDate is later.
		long days = (firDate - secDate) / (1000 * 60 * 60 * 24);
		return (int)days;
	}

	/**
	 * 时间字符串有效性验证.<br>
	 * 
	 * @param time
	 *            10:02
	 * @return return false 不是时间格式 return true 是时间格式
	 */
	public static boolean isCorrectTime(String time) {

		boolean result = false;
		int hour = 0;
		int minute = 0;
		int second = 0;

		// 当前文字列存在，且不超过8位，不少于4位
		if (time != null && time.length() <= 8 && time.length() >= 4) {

			// Only lengths 4, 5, 6 and 8 are parsed, and length 7 returns false. In the 5- and
			// 8-character forms the separator positions are skipped, not checked. Any number parse
			// error is caught and reported as false.
			try {

				// 0315
				if (time.length() == 4) {
					hour = Integer.parseInt(time.substring(0, 2));
					minute = Integer.parseInt(time.substring(2, 4));
				}

				// 031523
				else if (time.length() == 6) {
					hour = Integer.parseInt(time.substring(0, 2));
					minute = Integer.parseInt(time.substring(2, 4));
					second = Integer.parseInt(time.substring(4, 6));
				}
				// 03:05
				else if (time.length() == 5) {
					hour = Integer.parseInt(time.substring(0, 2));
					minute = Integer.parseInt(time.substring(3, 5));
				}
				// 03:05:23
				else if (time.length() == 8) {
					hour = Integer.parseInt(time.substring(0, 2));
					minute = Integer.parseInt(time.substring(3, 5));
					second = Integer.parseInt(time.substring(6, 8));
				}
				else {
					return false;
				}

				// 时间有效性验证
				if (hour >= 0 && hour < 24 && minute >= 0 && minute < 60 && second >= 0 && second < 60) {
					// "0315" is 03:15 and passes, while "2460" fails on hour 24; seconds that are
					// not parsed stay 0.
					result = true;
				}
			} catch (Exception e) {
				result = false;
			}
		} else {

			result = false;
		}

		return result;
	}

	/**
	 * SimpleDateFormatのフォマッタでtimeを変更する.
	 * 
	 * @param formatter
	 *            String
	 * @return フォマッタ後の日時
	 */
	private String formatDate(String formatter) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatter);

		// A new formatter per call keeps SimpleDateFormat's mutable state unshared between calls.
		sdf.setTimeZone(TimeZone.getDefault());

		return sdf.format(this.date);
	}

	/**
	 * Dateの日期をCalendar日时に変换する.
	 * 
	 * @return Dateの日期をCalendar日时
	 */
	private Calendar convertToCalendar() {
		// Calendar.getInstance uses the default time zone and locale, so every derived field and
		// arithmetic result depends on them.
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(this.date);
		return calendar;
	}

	/**
	 * 取得現在的週数の.
	 * 
	 * @return int
	 */
	public int getWeekOfYear() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(this.date);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 文字列を区切り文字で分解する.
	 * 
	 * @param str
	 *            String
	 * @param delimiter
	 *            char
	 * @return 分解した文字列
	 */
	public static LinkedList partitionString(String str, char delimiter) {

		java.util.LinkedList result = null;

		// Null or empty input gives an empty list.
		if (str != null && !"".equals(str)) {

			result = new java.util.LinkedList();
		} else {
			// パラメータが空の場合
			result = new java.util.LinkedList();
			return result;
		}
		// 文字列分解
		char charArray[] = str.toCharArray();

		// 分解する文字
		String tmpStr = "";

		// 最後の文字まで区切られていない項目があるかどうか
		boolean lastCharFlg = false;

		// With ':' as the delimiter, "09::15" gives ["09", "", "15"]. "null:5" gives ["", "5"],
		// because a "null" item in any letter case becomes empty. "09:30:" gives ["09", "30"],
		// since an empty final item is never added.
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] != delimiter) {
				tmpStr = tmpStr + charArray[i];
				// 最後の文字の場合
				if (i + 1 == charArray.length) {
					// Set only when the last character is not a delimiter, which is the only case
					// that leaves an unfinished item to add.
					lastCharFlg = true;
				}
			} else {

				// 以前の項目が"null"の場合
				if (("null".toUpperCase().equals(tmpStr.toUpperCase()))) {
					// 空文字として追加する
					tmpStr = "";
					result.add(tmpStr);
				} else {
					result.add(tmpStr);
					tmpStr = "";
				}
			}
		}

		// 最後の項目を追加する
		if (lastCharFlg) {
			// 最後の項目が"null"の場合
			if (("null".toUpperCase().equals(tmpStr.toUpperCase()))) {
				// 空文字として追加する
				tmpStr = "";
				result.add(tmpStr);
			} else {

				result.add(tmpStr);
			}
		}
		return result;
	}

	/**
	 * 文字列を区切り文字で分割する.
	 * 
	 * @param tempStr
	 *            String
	 * @param astr
	 *            区切り文字の集合
	 * @return String[]
	 */
	public static String[] split(String tempStr, String astr) {
		String split2[];
		if (tempStr == null || astr == null) {
			split2 = new String[0];
		} else {
			// Fixed buffer: input that splits into more than 300 pieces throws
			// ArrayIndexOutOfBoundsException.
			String as[] = new String[300];
			String newStr = tempStr.trim();
			int nCount = 0;
			int mCount = 0;
			boolean flg = false;
			for (int m = 0; m < newStr.length(); m++) {
				// Each character of astr is a delimiter on its own, so "-/" splits on either '-'
				// or '/'.
				for (int n = 0; n < astr.length(); n++)
					if (newStr.charAt(m) == astr.charAt(n))
						flg = true;
				if (flg) {
					int tmpNum = m;
					// Consecutive delimiters add empty pieces, so "a--b" gives ["a", "", "b"].
					String cutStr = newStr.substring(nCount, tmpNum);
					as[mCount++] = cutStr;
					nCount = m + 1;
					flg = false;
				}
			}

			if (!flg) {
				int tmpNum = newStr.length();
				String cutStr = newStr.substring(nCount, tmpNum);
				// An empty remainder is dropped, so "a-" gives ["a"], and empty or all-space input
				// gives an empty array.
				if (!"".equals(cutStr)) {
					as[mCount++] = cutStr;
				}
			}
			split2 = new String[mCount];
			System.arraycopy(as, 0, split2, 0, mCount);
		}
		return split2;
	}
}

package com.oa8000.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.model.CalendarVO;
import com.oa8000.android.ui.calendar.CalendarActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Backs a 49-cell month grid. Cells 0-6 are the week header starting on Sunday, then 42 day cells
 * hold the tail of the previous month, the shown month and the head of the next. Each cell string
 * is "label.extra", and only the part before the first "." is displayed.
 */
public class CalendarAdapter extends BaseAdapter {

	private boolean isLeapyear = false; // whether the shown year is a leap year
	private int daysOfMonth = 0; // number of days in the shown month
	private int dayOfWeek = 0; // weekday of the first day of the shown month
	private int lastDaysOfMonth = 0; // number of days in the previous month
	private Context context;
	/**
	 * 49 cells are 7 header cells plus 6 rows of 7 days.
	 */
	private String[] dayNumber = new String[49]; // cells of the grid: week header plus days
	private static String[] week = null;
	private SpecialCalendar sc = null;
	private Resources res = null;
	private List<CalendarVO> calDateTag;// schedule entries of the day being processed

	private List<Integer> schDateTagFlag;
	private boolean checkToday = false;
	
	private String currentYear = "";
	private String currentMonth = "";
	private String currentDay = "";

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

	private int currentFlag = -1; // grid position of today

	private String showYear = ""; // year shown in the header
	private String showMonth = ""; // month shown in the header

	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";

	private String sch_year = "";
	private String sch_month = "";
	private String sch_day = "";

	private HashMap<String, List<CalendarVO>> dataMap;
	
	private List<CalendarVO> list;
	private int flg;
	private String userIdList;

	/**
	 * Splits the current system date into year, month and day.
	 */
	public CalendarAdapter() {
		Date date = new Date();
		sysDate = sdf.format(date);
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];
	}

	/**
	 * @param context
	 * @param rs
	 * @param jumpMonth
	 *            month offset from the given month
	 * @param jumpYear
	 *            year offset from the given year
	 * @param year_c
	 *            base year
	 * @param month_c
	 *            base month
	 * @param day_c
	 *            base day
	 * @param list
	 *            schedule entries
	 * @param flg
	 *            0 shows the own schedule, 1 shows the schedules of other users
	 * @param userIdList
	 *            ids of the other users, each followed by ";"
	 */
	public CalendarAdapter(Context context, Resources rs, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c,
			List<CalendarVO> list, int flg, String userIdList) {
		this();
		this.context = context;
		sc = new SpecialCalendar();
		this.res = rs;
		this.list = list;
		this.flg = flg;
		this.userIdList = userIdList;
		int stepYear = year_c + jumpYear;
		int stepMonth = month_c + jumpMonth;
		// Example: month_c 11 and jumpMonth 3 give 14, which becomes February of the next year. A
		// total of 12 stays December of the same year, and 24 gives December of the next year.
		if (stepMonth > 0) {
			// a multiple of 12 months ends in December of the year before
			if (stepMonth % 12 == 0) {
				stepYear = stepYear + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = stepYear + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// jumping back into earlier years
			stepYear = stepYear - 1 + stepMonth / 12;
			// Java's % keeps the sign, so -1 % 12 is -1. A total of 0 becomes December of the year
			// before, -1 becomes November of the year before, and -12 becomes December two years
			// back.
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}
		currentYear = String.valueOf(stepYear);
		currentMonth = String.valueOf(stepMonth);
		currentDay = String.valueOf(day_c);
		week = new String[] { rs.getString(R.string.sundayE),
				rs.getString(R.string.mondayE),
				rs.getString(R.string.tuesdayE),
				rs.getString(R.string.wednesdayE),
				rs.getString(R.string.thursdayE),
				rs.getString(R.string.fridayE),
				rs.getString(R.string.saturdayE) };
		// week must be filled before this call, because getweek copies it into the header cells.
		getCalendar(Integer.parseInt(currentYear), Integer
				.parseInt(currentMonth));

	}

	/**
	 * @param context
	 * @param rs
	 * @param jumpMonth
	 *            month offset from the given month
	 * @param jumpYear
	 *            year offset from the given year
	 * @param year_c
	 *            base year
	 * @param month_c
	 *            base month
	 * @param day_c
	 *            base day
	 * @param list
	 *            schedule entries
	 * @param flg
	 *            0 shows the own schedule, 1 shows the schedules of other users
	 * @param userIdList
	 *            ids of the other users, each followed by ";"
	 * @param checkToday
	 *            true highlights the cell of today
	 */
	public CalendarAdapter(Context context, Resources rs, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c,
			List<CalendarVO> list, int flg, String userIdList,
			boolean checkToday) {
		this();
		this.context = context;
		sc = new SpecialCalendar();
		this.res = rs;
		this.list = list;
		this.flg = flg;
		this.userIdList = userIdList;
		int stepYear = year_c + jumpYear;
		int stepMonth = month_c + jumpMonth;
		this.checkToday = checkToday;
		if (stepMonth > 0) {
			// a multiple of 12 months ends in December of the year before
			if (stepMonth % 12 == 0) {
				stepYear = stepYear + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = stepYear + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// jumping back into earlier years
			stepYear = stepYear - 1 + stepMonth / 12;
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}
		currentYear = String.valueOf(stepYear);
		currentMonth = String.valueOf(stepMonth);
		currentDay = String.valueOf(day_c);
		week = new String[] { rs.getString(R.string.sundayE),
				rs.getString(R.string.mondayE),
				rs.getString(R.string.tuesdayE),
				rs.getString(R.string.wednesdayE),
				rs.getString(R.string.thursdayE),
				rs.getString(R.string.fridayE),
				rs.getString(R.string.saturdayE) };
		getCalendar(Integer.parseInt(currentYear), Integer
				.parseInt(currentMonth));

	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_adap, null);
			textView = (TextView) convertView.findViewById(R.id.tvtext);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		
		// cell height follows the height computed by the activity, if any
		RelativeLayout.LayoutParams params;
		if(CalendarActivity.itemHeight > 0){
			 params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, CalendarActivity.itemHeight);
		}
		else {
			 params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
			
		
		// Header cells hold "name. ", so the part before the dot is the weekday name.
		String d = dayNumber[position].split("\\.")[0];

		textView.setText(d);
		if (position < 7) {
			// week header
			textView.setTag("top");
			textView.setTextColor(context.getResources().getColor(
					R.color.sys_font_color5));
			textView.setBackgroundColor(res.getColor(R.color.sys_line_color3));
		} else if (position < daysOfMonth + dayOfWeek + 7
				&& position >= dayOfWeek + 7) {
			// days of the shown month
			textView.setTextColor(context.getResources().getColor(
					R.color.sys_font_color5));
			// Rows start at position 7 with Sunday, so column 0 is Sunday and column 6 is
			// Saturday.
			if (position % 7 == 6 || position % 7 == 0) {
				textView.setTag("weekend");
				textView.setTextColor(context.getResources().getColor(
						R.color.sys_font_color4));
			}
		} else {
			// days of the previous or next month
			textView.setTag("weekend");
			textView.setTextColor(context.getResources().getColor(
					R.color.sys_font_color4));
		}

		// currentFlag stays -1 when today is not in the shown month, so no cell matches.
		if (currentFlag == position) {

			// today
			textView.setTag("today");
			textView.setTextColor(Color.RED);
			if (checkToday) {
				textView.setTextColor(res.getColor(R.color.sys_font_color7));
				convertView.setBackgroundColor(res
						.getColor(R.color.sys_font_color2));
			}

		}

		if (schDateTagFlag != null) {
			if (schDateTagFlag.size() > 0) {
				// mark days that have schedule entries, never the header
				for (int i = 0; i < schDateTagFlag.size(); i++) {
					if (schDateTagFlag.get(i) == position) {
						if (position >= 0 && position <= 6) {

						} else {
							textView.setBackgroundResource(R.drawable.mark);
						}

					}
				}
			}
		}
		textView.setLayoutParams(params);

		return convertView;
	}

	/**
	 * Sets the month state that getweek relies on. This must run before getweek.
	 */
	public void getCalendar(int year, int month) {
		isLeapyear = sc.isLeapYear(year);
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
		dayOfWeek = sc.getWeekdayOfMonth(year, month);
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1);
		getweek(year, month);
	}

	// fills the grid cells with the week header and the days around the month
	private void getweek(int year, int month) {
		int j = 1;
		String lunarDay = "";
		// The map and the mark list are rebuilt on every call.
		dataMap = new HashMap<String, List<CalendarVO>>();
		schDateTagFlag = new ArrayList<Integer>();

		for (int i = 0; i < dayNumber.length; i++) {
			if (i < 7) {
				dayNumber[i] = week[i] + "." + " ";
			} else if (i < dayOfWeek + 7) { // previous month
				// Example: a 30-day previous month and dayOfWeek 3 give temp 21, so cells 7, 8 and
				// 9 show 28, 29 and 30.
				int temp = lastDaysOfMonth - dayOfWeek + 1 - 7;

				dayNumber[i] = (temp + i) + "." + lunarDay;

			} else if (i < daysOfMonth + dayOfWeek + 7) { // shown month

				// Example: with dayOfWeek 3, cell 10 is day 1.
				String day = String.valueOf(i - dayOfWeek + 1 - 7);
				dayNumber[i] = (i - dayOfWeek + 1 - 7) + "." + lunarDay;
				if (sys_year.equals(String.valueOf(year))
						&& sys_month.equals(String.valueOf(month))
						&& sys_day.equals(day)) {

					currentFlag = i;
				}
				int currentDay = Integer.parseInt(day);
				OaPubDateManager dateManager = new OaPubDateManager(year + "-"
						+ month + "-" + currentDay);
				// With a null or empty list, no day gets a map entry.
				if (list != null && list.size() > 0) {
					calDateTag = new ArrayList<CalendarVO>();
					if (flg == 1) {
						for (int m = 0; m < list.size(); m++) {
							CalendarVO cal = list.get(m);
							// With flg 1, only other users' entries count, and only if the user id
							// is one of the ids listed in userIdList. Otherwise only the current
							// user's entries count.
							if (!cal.getUserId().equals(App.USER_ID)
									&& (";" + userIdList).contains(";"
											+ cal.getUserId() + ";")) {
								getCalendarDay(cal, dateManager, i);
							}
						}
					} else {
						for (int m = 0; m < list.size(); m++) {
							CalendarVO cal = list.get(m);
							if (cal.getUserId().equals(App.USER_ID)) {
								getCalendarDay(cal, dateManager, i);
							}
						}
					}
					// The key is year, month and day concatenated with no separator and no zero
					// padding.
					dataMap.put("" + year + month + currentDay, calDateTag);
				}
				setShowYear(String.valueOf(year));
				setShowMonth(String.valueOf(month));

			} else { // next month
				// Next-month cells are numbered from 1.
				dayNumber[i] = j + "." + lunarDay;
				j++;
			}
		}
		String abc = "";
		for (int i = 0; i < dayNumber.length; i++) {
			abc += dayNumber[i] + ":";
		}
		Log.d("DAYNUMBER", abc);
	}

	public void matchScheduleDate(int year, int month, int day) {

	}

	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	// grid position of the first day of the shown month
	public int getStartPositon() {
		return dayOfWeek + 7;
	}

	// grid position of the last day of the shown month
	public int getEndPosition() {
		// Example: dayOfWeek 3 and a 31-day month end at cell 40.
		return (dayOfWeek + daysOfMonth + 7) - 1;
	}

	public String getShowYear() {
		return showYear;
	}

	public void setShowYear(String showYear) {
		this.showYear = showYear;
	}

	public String getShowMonth() {
		return showMonth;
	}

	public String getToday() {
		return currentDay;
	}

	public void setShowMonth(String showMonth) {
		this.showMonth = showMonth;
	}

	public HashMap<String, List<CalendarVO>> getCalendarDateMap() {
		return dataMap;
	}
	
	/*
	 * Marks grid position i and collects cal when the entry falls on the
	 * day of dateManager.
	 */
	public void getCalendarDay(CalendarVO cal, OaPubDateManager dateManager, int i) {
		Date startD = dateManager.getDayStart();
		Date endD = dateManager.getDayEnd();
		// one-off entry
		if (cal.getCalendarCircleType() == 0) {
			if (endD.getTime() - cal.getStartTime().getTime() >= 0
					&& startD.getTime() <= cal.getOverTime().getTime()) {
				schDateTagFlag.add(i);
				calDateTag.add(cal);
			}
		}
		// daily entry
		else if (cal.getCalendarCircleType() == 1) {

			// A daily entry matches every day from its start onward. Its over time is not checked
			// here.
			if (endD.getTime() - cal.getStartTime().getTime() >= 0) {
				schDateTagFlag.add(i);
				addShowList(cal, endD);
			}
		}
		// weekly entry
		else if (cal.getCalendarCircleType() == 2) {
			if (endD.getTime() - cal.getStartTime().getTime() >= 0) {

				// This maps the detail onto getWeekName numbering: 7 becomes 1 and any other value
				// is raised by one.
				int weekDay = cal.getCalendarCircleDetail();
				if (weekDay != 7) {
					weekDay = weekDay + 1;
				} else {
					weekDay = 1;
				}
				if (dateManager.getWeekName() != weekDay) {
					OaPubDateManager startDateManager = new OaPubDateManager(
							cal.getStartTime());
					OaPubDateManager endDateManager = new OaPubDateManager(cal
							.getOverTime());
					// This is the difference of day-of-month numbers, capped at 6. The loop looks
					// back that many days for the wanted weekday, so a multi-day entry also marks
					// its following days. A zero or negative difference leaves only the exact
					// weekday matching.
					int crossDay = endDateManager.getDay()
							- startDateManager.getDay();
					if (crossDay > 6) {
						crossDay = 6;
					}

					for (int k = 1; k <= crossDay; k++) {
						OaPubDateManager dateManager2 = new OaPubDateManager(
								dateManager.subDay(k));
						if (dateManager2.getWeekName() == (weekDay)) {
							schDateTagFlag.add(i);
							addShowList(cal, endD);
							// The return stops at the first match, so the day is added at most
							// once for this entry.
							return;
						}
					}
				} else {
					schDateTagFlag.add(i);
					addShowList(cal, endD);
				}

			}
		}
		// monthly entry
		else if (cal.getCalendarCircleType() == 3) {
			if (endD.getTime() - cal.getStartTime().getTime() >= 0) {

				int monthDay = cal.getCalendarCircleDetail();
				if (dateManager.getDay() != monthDay) {
					OaPubDateManager startDateManager = new OaPubDateManager(
							cal.getStartTime());
					OaPubDateManager endDateManager = new OaPubDateManager(cal
							.getOverTime());
					int crossDay = endDateManager.getDay()
							- startDateManager.getDay();

					// The look-back is capped in the same way as for weekly entries, using the day
					// of month instead of the weekday.
					if (crossDay > 32) {
						crossDay = 31;
					}

					for (int k = 1; k <= crossDay; k++) {
						OaPubDateManager dateManager2 = new OaPubDateManager(
								dateManager.subDay(k));
						if (dateManager2.getDay() == monthDay) {
							System.out.println(dateManager.currentDate());
							schDateTagFlag.add(i);
							addShowList(cal, endD);

							return;
						}
					}
				} else {
					schDateTagFlag.add(i);
					addShowList(cal, endD);
				}
			}
		}

	}
	
	/**
	 * Days ending no later than today's end, for entries already started by then, take the entry
	 * only when cycleMap has nothing for its detail id and its state is 0. Other days take it only
	 * when its parent id is "ROOT".
	 */
	public void addShowList(CalendarVO cal, Date endD) {
		Date todayEnd = new OaPubDateManager().getDayEnd();
		if (todayEnd.getTime() - cal.getStartTime().getTime() >= 0
				&& todayEnd.getTime() >= endD.getTime()) {
			if (CalendarActivity.cycleMap.get(cal.getCalendarDetailId()) == null
					&& cal.getState() == 0) {
				calDateTag.add(cal);
			}
		} else {
			if (cal.getParentId().equalsIgnoreCase("ROOT")) {
				calDateTag.add(cal);
			}
		}
	}

}

/*
 * Shows a month calendar grid and a list of one day's schedule entries, and lets the user switch
 * between them and step by month, year or day. A background task fetches the viewable-user list,
 * the flag for viewing other calendars and all calendar entries, then builds the first
 * CalendarAdapter and grid. Each move keeps jumpMonth and jumpYear as offsets from the
 * construction-time date and builds a new CalendarAdapter from them. In calendar mode a fresh
 * GridView is swapped into the ViewFlipper. The selected day lives in the scheduleYear,
 * scheduleMonth and scheduleDay strings, which getCalendarListDate uses to pick that day's entries
 * from the adapter's map into the list.
 */
package com.oa8000.android.ui.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiCalendarManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.CalendarVO;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.util.CalendarAdapter;
import com.oa8000.android.util.CalendarListAdapter;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.OaPubDateManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 日历首页
 *
 */

public class CalendarActivity extends BaseAct implements GestureDetector.OnGestureListener,
		View.OnClickListener {
	/**
	 * Row height set in addGridView from the display height. It is public and static, so it keeps
	 * the last computed value across instances, and it stays 0 until a display at least 800 pixels
	 * tall is seen.
	 */
	public static int itemHeight;
	private MenuListView menu;
	// 首页分页
	private ViewFlipper flipper = null;
	// 日程列表
	private ListView listView = null;
	// 手势获取
	private GestureDetector gestureDetector = null;
	// 日程适配bean
	private CalendarListAdapter calendarListAdapter = null;
	// 日历适配bean
	private CalendarAdapter calendarAdapter = null;
	// gridView
	private GridView gridView = null;
	/**
	 * Result of the other-calendar check from the web service. 1 adds the other_calendar menu item
	 * and allows viewing others' calendars; 0 makes that choice show a sorry message. Data sync
	 * resets it to 0 before reloading.
	 */
	private int flg = 0;
	/**
	 * True while others' calendars are shown. Navigation turns it into checkFlag 1 for each new
	 * CalendarAdapter, and createMenu uses it to pick which toggle item to offer.
	 */
	private boolean check = false;
	// 日期显示
	private TextView topText = null;

	private Drawable draw = null;

	/**
	 * Filled by the background load. Element 0 goes to each CalendarAdapter and to the
	 * other_calendar screen, so click handlers wait until it is non-null.
	 */
	public String[] userList;
	// 取数据数据的集合
	private List<CalendarVO> listCalendar;

	/**
	 * Entries for the selected day only. getCalendarListDate refills it, and the list view's item
	 * click indexes into it by position, so it has to match what the list adapter shows.
	 */
	private List<CalendarVO> list = null;

	private LinearLayout layoutlist;

	private Button oaBtn;

	private LinearLayout layoutCalendar;

	private Button todayCalendar;

	private Button btnCheck;

	private LinearLayout linearLayout1;

	private TextView listData;

	private TextView calendarData;

	/**
	 * Selected date built with the year, month and day string resources. It stays null until a
	 * grid day is clicked, today is chosen or a list-mode step is made; list mode then shows it
	 * instead of rebuilding the text.
	 */
	private String saveDate;

	private TextView btnNew;

	private ImageView previousYear;

	private ImageView nextMonth;

	private ImageView previousMonth;// 上一月

	private ImageView nextYear;

	private int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）

	private int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

	/**
	 * Year, month and day at construction time. Every CalendarAdapter gets them as the base that
	 * jumpMonth and jumpYear offset from, and the today action reloads the list for this date.
	 */
	private int year_c = 0;

	private int month_c = 0;

	private int day_c = 0;

	private String currentDate = "";

	/**
	 * The pattern has no zero padding, so month 3 and day 5 become "3" and "5". The constructor
	 * splits the result on "-" into numeric and string parts.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

	/**
	 * Selected day as unpadded strings, starting at the construction date. getCalendarListDate
	 * joins them without separators to form the key into the adapter's date map.
	 */
	private String scheduleYear;

	private String scheduleMonth;

	private String scheduleDay;

	/**
	 * Static, so it is shared by every instance and outlives the activity. Within this file it is
	 * only emptied, by the data sync action.
	 */
	public static HashMap<String, HashMap<String, CalendarVO>> cycleMap = new HashMap<String, HashMap<String, CalendarVO>>();

	public CalendarActivity() {
		// Runs when the instance is created, before onCreate, so the date fields come from the
		// clock at creation, not from when the screen is shown.
		Date date = new Date();
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		scheduleYear = currentDate.split("-")[0];
		scheduleMonth = currentDate.split("-")[1];
		scheduleDay = currentDate.split("-")[2];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the saved state holds a "quit" string, no layout is set and no load starts. Only a
		// fresh start, or saved state without that key, builds the screen.
		if (savedInstanceState == null
				|| savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.calendar_main);

			initLoadingView();
			// The detector reports to this activity's OnGestureListener methods. It is fed by
			// onTouchEvent and by each grid's touch listener.
			gestureDetector = new GestureDetector(this);
			flipper = (ViewFlipper) findViewById(R.id.flipper);
			// Emptied so the loading task can add the first grid at index 0, and so each later
			// move can keep exactly one grid in the flipper.
			flipper.removeAllViews();
			this.listCalendar = new ArrayList<CalendarVO>();
			this.list = new ArrayList<CalendarVO>();
			listView = (ListView) findViewById(R.id.cal_listV);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (menu != null) {
						menu.dismiss();
					}
					// position indexes the selected day's list, so the tapped entry is opened in
					// CalendarCreateActivity as the serialized calendarVO extra.
					CalendarVO calendarVO = list.get(position);
					Intent intent = new Intent(CalendarActivity.this,
							CalendarCreateActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("calendarVO", calendarVO);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.footer_left_layout);
			backLayout.setOnClickListener(this);
			Button btnBack = (Button) findViewById(R.id.calendar_footer_left);
			btnBack.setOnClickListener(this);
			TextView textTitle = (TextView) findViewById(R.id.tv_navigation_second);
			textTitle.setText(R.string.calendar_title);

			ImageView deskTop = (ImageView) findViewById(R.id.desktop);
			deskTop.setVisibility(View.VISIBLE);
			deskTop.setOnClickListener(this);

			linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
			topText = (TextView) findViewById(R.id.toptext); // 显示当前日期
			previousMonth = (ImageView) findViewById(R.id.previous_month); // 上月
			nextMonth = (ImageView) findViewById(R.id.next_month); // 下月
			previousMonth.setOnClickListener(this);
			nextMonth.setOnClickListener(this);

			previousYear = (ImageView) findViewById(R.id.previous_year); // 上一年
			nextYear = (ImageView) findViewById(R.id.next_year); // 下一年
			previousYear.setOnClickListener(this);
			nextYear.setOnClickListener(this);

			btnNew = (TextView) findViewById(R.id.btn_nv_home);
			btnNew.setOnClickListener(this);

			oaBtn = (Button) findViewById(R.id.calendar_footer_right);
			layoutCalendar = (LinearLayout) findViewById(R.id.calender_show);
			layoutlist = (LinearLayout) findViewById(R.id.calendar_list_show);
			todayCalendar = (Button) findViewById(R.id.check_calendar_today);
			todayCalendar.setOnClickListener(this);
			btnCheck = (Button) findViewById(R.id.check_calendar);
			btnCheck.setOnClickListener(this);
			listData = (TextView) findViewById(R.id.check_calendar_by_list);
			listData.setOnClickListener(this);
			calendarData = (TextView) findViewById(R.id.check_calendar_by_calendar);
			calendarData.setOnClickListener(this);
			// Calendar mode starts highlighted: its tab uses color 7 and the list tab color 6, the
			// same pair that the by-calendar and by-list clicks swap.
			calendarData.setTextColor(getResources().getColor(
					R.color.sys_font_color7));
			listData.setTextColor(getResources().getColor(
					R.color.sys_font_color6));
			// false marks a first load, so onPostExecute creates the grid and adds it to the
			// flipper instead of reusing an existing one.
			new CalendarLoadTask().execute(false);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (menu != null) {
			menu.dismiss();
		}
		if (calendarAdapter == null || userList == null) {
			return false;
		}
		// checkFlag mirrors check: 1 when others' calendars are shown. It is passed to the new
		// adapter.
		int checkFlag = 0;
		if (check) {
			checkFlag = 1;
		} else {
			checkFlag = 0;
		}
		int gvFlag = 0;
		// A horizontal travel of more than 120 pixels counts as a swipe. Starting at x 400 and
		// ending at 250 gives 150, so the next month is shown; 400 to 550 gives -150 and the
		// previous month. Smaller moves return false.
		if (e1.getX() - e2.getX() > 120) {
			this.addGridView(); // 添加一个gridView
			jumpMonth++; // 下一个月

			calendarAdapter = new CalendarAdapter(this, this.getResources(),
					jumpMonth, jumpYear, year_c, month_c, day_c, listCalendar,
					checkFlag, userList[0]);

			gridView.setAdapter(calendarAdapter);
			addTextToTopTextView(topText);
			gvFlag++;

			// gvFlag is 1 here, so the new grid goes after the one shown. showNext brings it in
			// and removeViewAt(0) drops the old grid, leaving one child.
			flipper.addView(gridView, gvFlag);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			flipper.showNext();
			flipper.removeViewAt(0);
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			this.addGridView(); // 添加一个gridView
			jumpMonth--; // 上一个月

			calendarAdapter = new CalendarAdapter(this, this.getResources(),
					jumpMonth, jumpYear, year_c, month_c, day_c, listCalendar,
					checkFlag, userList[0]);

			gridView.setAdapter(calendarAdapter);
			gvFlag++;
			addTextToTopTextView(topText);
			flipper.addView(gridView, gvFlag);

			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			// With two children the flipper wraps from index 0 to 1, so showPrevious also lands on
			// the new grid before the old one is removed.
			flipper.showPrevious();
			flipper.removeViewAt(0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down anywhere closes an open menu before the event goes to the gesture detector,
		// which may then call onFling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (menu != null && menu.isShowing()) {
				menu.dismiss();
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 
	 * 
	 * 改变显示日期
	 * 
	 */
	public void addTextToTopTextView(TextView view) {
		// Writes the adapter's shown year and month, each followed by its suffix character, then a
		// tab. Does nothing before the first adapter exists.
		StringBuffer textDate = new StringBuffer();
		if (calendarAdapter != null) {
			textDate.append(calendarAdapter.getShowYear()).append("年")
					.append(calendarAdapter.getShowMonth()).append("月")
					.append("\t");
			view.setText(textDate);
			view.setTextColor(getResources().getColor(R.color.sys_font_color6));
		}
	}

	private void addGridView() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// Columns default to 46 pixels. On screens at least 480 pixels wide they fill the width,
		// for example 720 / 7 + 1 = 103.
		int width = display.getWidth();
		int height = display.getHeight();
		gridView = new GridView(this);
		gridView.setNumColumns(7);
		gridView.setColumnWidth(46);

		if (width >= 480) {
			gridView.setColumnWidth(width / 7 + 1);
		}
		// itemHeight changes only on displays at least 800 pixels tall, for example 1280 / 15 =
		// 85. Shorter displays keep the previous value.
		if (height >= 800) {
			itemHeight = height / 15;
		}
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的黄色背景
		gridView.setVerticalSpacing(1);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			// 将gridview中的触摸事件回传给gestureDetector

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without this forwarding the grid would take the touches, and swipes over it
				// would not flip the month.
				return CalendarActivity.this.gestureDetector
						.onTouchEvent(event);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// gridView中的每一个item的点击事件

			@Override
			public void onItemClick(AdapterView<?> parent,

			View view, int position, long id) {
				if (menu != null) {
					menu.dismiss();
				}
				// Recolors each cell. The tapped one gets color 7 text on a color 2 background;
				// the rest get their usual text color by tag (weekend, today or plain) on color 7.
				// Cells tagged top are left unchanged.
				for(int i = 0; i < parent.getCount(); i++){
		            View v = parent.getChildAt(i);
		            TextView txt = (TextView) v.findViewById(R.id.tvtext);
		            //取出Text的Tag
		            Object weekFlg = txt.getTag();
		            if("top".equals(weekFlg)){
		            	continue;
		            }
		            if (i == position) {

		                txt.setTextColor(getResources().getColor(R.color.sys_font_color7));
		                v.setBackgroundColor(getResources().getColor(R.color.sys_font_color2));
		            } else {
		                if("weekend".equals(weekFlg)) {
		                    txt.setTextColor(getResources().getColor(R.color.sys_font_color4));
		                } else if ("today".equals(weekFlg)) {
		                    txt.setTextColor(getResources().getColor(R.color.sys_font_color8));
		                } else {
		                    txt.setTextColor(getResources().getColor(R.color.sys_font_color5));
		                }
		                v.setBackgroundColor(getResources().getColor(R.color.sys_font_color7));
		            }
		        }

				int startPositon = calendarAdapter.getStartPositon();
				int endPosition = calendarAdapter.getEndPosition();
				// Only cells between the adapter's start and end positions belong to the shown
				// month; taps outside that range only change colors. The day is the part of the
				// item's date string before the first dot, and the list is reloaded for the new
				// date.
				if (startPositon <= position
						&& position <= endPosition) {
					scheduleDay = (calendarAdapter
							.getDateByClickItem(position).split("\\."))[0];
					scheduleYear = calendarAdapter
							.getShowYear();
					scheduleMonth = calendarAdapter
							.getShowMonth();
					saveDate = new StringBuilder().append(scheduleYear)
							.append(getString(R.string.year))
							.append(scheduleMonth)
							.append(getString(R.string.month))
							.append(scheduleDay)
							.append(getString(R.string.day)).toString();
					getCalendarListDate();
				}
			}
		});

	}

	@Override
	protected void refresh() {
		super.refresh();
	}

	@Override
	protected void doBack() {
		super.backHome();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	public void onClick(View v) {
		// gvFlag and checkFlag are rebuilt on every click; checkFlag is 1 while others' calendars
		// are shown.
		int gvFlag = 0;
		int checkFlag = 0;
		if (check) {
			checkFlag = 1;
		} else {
			checkFlag = 0;
		}

		if (menu != null) {
			menu.dismiss();
		}
		// Navigation clicks always pass this check. Every other click waits until the background
		// load has set calendarAdapter and userList, since most cases read userList[0].
		if (((v.getId() == R.id.desktop))
				|| v.getId() == R.id.footer_left_layout
				|| v.getId() == R.id.calendar_footer_left
				|| v.getId() == R.id.btn_nv_home
				|| (calendarAdapter != null && userList != null)) {
			// Cases keyed by R.string ids match the ids createMenu gives its menu items; the other
			// cases are view ids.
			switch (v.getId()) {
			case R.string.check_calendar_me:
				// Back to own calendars: the adapter uses flag 0, the list adapter gets no
				// entries, and the menu is rebuilt so it offers the other-calendar toggle again.
				calendarAdapter = new CalendarAdapter(this, this
						.getResources(), jumpMonth, jumpYear, year_c,
						month_c, day_c, listCalendar, 0, userList[0]);
				gridView.setAdapter(calendarAdapter);
				check = false;
				calendarListAdapter = new CalendarListAdapter(
						CalendarActivity.this, null, userList, check);
				listView.setAdapter(calendarListAdapter);
				this.createMenu();
				break;

			case R.id.check_calendar:
			case R.string.check_calendar_other:
				// With flg 0, viewing others is refused and nothing else changes.
				if (flg==0) {
					CommToast.show(this, getString(R.string.sorry_message));
					break;
				}
				calendarAdapter = new CalendarAdapter(this, this
						.getResources(), jumpMonth, jumpYear, year_c,
						month_c, day_c, listCalendar, 1, userList[0]);
				gridView.setAdapter(calendarAdapter);
				check = true;
				calendarListAdapter = new CalendarListAdapter(
						CalendarActivity.this, null, userList, check);
				listView.setAdapter(calendarListAdapter);
				this.createMenu();
				break;

			case R.string.data_synchronism:
				// Sync clears all loaded data and view state, then reloads with clear true, so the
				// existing grid gets the new adapter instead of a second grid being added.
				flg = 0;
				this.list.clear();
				this.listCalendar.clear();
				cycleMap.clear();
				check = false;
				new CalendarLoadTask().execute(true);
				break;

			case R.id.check_calendar_today:
			case R.string.check_calendar_today:
				// Both offsets return to 0 so the adapter shows the construction month. The extra
				// true argument selects another CalendarAdapter constructor.
				jumpMonth = 0;
				jumpYear = 0;
				OaPubDateManager dm = new OaPubDateManager();
				scheduleYear = dm.getYear() + "";
				scheduleMonth = dm.getMonth() + "";
				scheduleDay = dm.getDay() + "";
				saveDate = new StringBuilder().append(scheduleYear)
						.append(getString(R.string.year))
						.append(scheduleMonth)
						.append(getString(R.string.month)).append(scheduleDay)
						.append(getString(R.string.day)).toString();
				calendarAdapter = new CalendarAdapter(this,
						this.getResources(), jumpMonth, jumpYear, year_c,
						month_c, day_c, listCalendar, checkFlag, userList[0], true);
				gridView.setAdapter(calendarAdapter);
				calendarData.setTextColor(getResources().getColor(
						R.color.sys_font_color7));
				listData.setTextColor(getResources().getColor(
						R.color.sys_font_color6));
				linearLayout1
						.setBackgroundResource(R.drawable.calendar_show_all);
				// The list lookup uses the construction-time date, overwriting the values just
				// read from OaPubDateManager.
				scheduleYear = year_c + "";
				scheduleMonth = month_c + "";
				scheduleDay = day_c + "";
				getCalendarListDate();

				layoutCalendar.setVisibility(View.VISIBLE);
				addTextToTopTextView(topText);
				break;

			case R.string.my_calendar:
				// The create screen gets flg "0" here, and "1" with idList set to userList[0]
				// below. This screen finishes in both cases.
				Intent intent = new Intent(this, CalendarCreateActivity.class);
				intent.putExtra("flg", "0");
				startActivity(intent);
				finish();
				break;

			case R.string.other_calendar:
				Intent intent2 = new Intent(this, CalendarCreateActivity.class);
				intent2.putExtra("flg", "1");
				intent2.putExtra("idList", userList[0]);
				startActivity(intent2);
				finish();
				break;

			case R.id.check_calendar_by_calendar:
				calendarData.setTextColor(getResources().getColor(
						R.color.sys_font_color7));
				listData.setTextColor(getResources().getColor(
						R.color.sys_font_color6));
				linearLayout1
						.setBackgroundResource(R.drawable.calendar_show_all);
				layoutCalendar.setVisibility(View.VISIBLE);
				addTextToTopTextView(topText);
				break;

			case R.id.check_calendar_by_list:
				listData.setTextColor(getResources().getColor(
						R.color.sys_font_color7));
				calendarData.setTextColor(getResources().getColor(
						R.color.sys_font_color6));
				linearLayout1
						.setBackgroundResource(R.drawable.calendar_show_list);
				layoutCalendar.setVisibility(View.GONE);
				// Once a date has been chosen, its saved text is shown and the list keeps its
				// content. Otherwise the text is built from the schedule fields and the list is
				// loaded.
				if (saveDate != null && !"".equals(saveDate)) {
					topText.setText(saveDate);
				} else {
					topText.setText(new StringBuilder().append(scheduleYear)
							.append(getString(R.string.year))
							.append(scheduleMonth)
							.append(getString(R.string.month))
							.append(scheduleDay)
							.append(getString(R.string.day)).toString());
					topText.setTextColor(getResources().getColor(
							R.color.sys_font_color6));
					getCalendarListDate();
				}

				break;
			case R.id.btn_nv_home:
				backHome();
				break;
			case R.id.desktop:
				backHome();
				break;
			case R.id.calendar_footer_left:
			case R.id.footer_left_layout:
				back();
				break;
			case R.id.previous_year:
				// In calendar mode this button moves the flipper back a year. In list mode it
				// moves the selected date back a month and rebuilds the adapter for it.
				if (layoutCalendar.getVisibility() == View.VISIBLE) {
					this.addGridView(); // 添加一个gridView
					jumpYear--;// 上一年

					calendarAdapter = new CalendarAdapter(this,
							this.getResources(), jumpMonth, jumpYear, year_c,
							month_c, day_c, listCalendar, checkFlag, userList[0]);
					gridView.setAdapter(calendarAdapter);
					gvFlag++;
					addTextToTopTextView(topText);
					flipper.addView(gridView, gvFlag);

					flipper.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_out));
					flipper.showPrevious();
					flipper.removeViewAt(0);
				} else {
					// 上一月
					OaPubDateManager datemanager = new OaPubDateManager(
							new StringBuilder().append(scheduleYear).append("-")
									.append(scheduleMonth).append("-")
									.append(scheduleDay).toString());
					Date date = datemanager.subMonth(1);
					OaPubDateManager manager = new OaPubDateManager(date);
					scheduleYear = manager.getYear() + "";
					scheduleMonth = manager.getMonth() + "";
					scheduleDay = manager.getDay() + "";
					saveDate = new StringBuilder().append(scheduleYear)
							.append(getString(R.string.year))
							.append(scheduleMonth)
							.append(getString(R.string.month))
							.append(scheduleDay)
							.append(getString(R.string.day)).toString();
					topText.setText(saveDate);
					topText.setTextColor(getResources().getColor(
							R.color.sys_font_color6));
					jumpMonth--;
					calendarAdapter = new CalendarAdapter(this, this
							.getResources(), jumpMonth, jumpYear, year_c,
							month_c, day_c, listCalendar, checkFlag, userList[0]);
					gridView.setAdapter(calendarAdapter);
					getCalendarListDate();
				}
				break;

			case R.id.previous_month:
				if (layoutCalendar.getVisibility() == View.VISIBLE) {
					this.addGridView(); // 添加一个gridView
					jumpMonth--;// 上一个月

					calendarAdapter = new CalendarAdapter(this,
							this.getResources(), jumpMonth, jumpYear, year_c,
							month_c, day_c, listCalendar, checkFlag, userList[0]);
					gridView.setAdapter(calendarAdapter);
					gvFlag++;
					addTextToTopTextView(topText);
					flipper.addView(gridView, gvFlag);

					flipper.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_out));
					flipper.showPrevious();
					flipper.removeViewAt(0);
				} else {
					// 上一日
					OaPubDateManager datemanager = new OaPubDateManager(
							new StringBuilder().append(scheduleYear).append("-")
									.append(scheduleMonth).append("-")
									.append(scheduleDay).toString());
					// The month before the step is kept so the adapter is rebuilt only when the
					// step crosses a month. From day 1 of month 3, the previous day is in month 2,
					// so jumpMonth drops by one.
					int scheMonth = Integer.parseInt(scheduleMonth);
					Date date = datemanager.subDay(1);
					OaPubDateManager manager = new OaPubDateManager(date);
					scheduleYear = manager.getYear() + "";
					scheduleMonth = manager.getMonth() + "";
					scheduleDay = manager.getDay() + "";
					saveDate = new StringBuilder().append(scheduleYear)
							.append(getString(R.string.year))
							.append(scheduleMonth)
							.append(getString(R.string.month))
							.append(scheduleDay)
							.append(getString(R.string.day)).toString();
					topText.setText(saveDate);
					topText.setTextColor(getResources().getColor(
							R.color.sys_font_color6));
					if (manager.getMonth() != scheMonth) {
						jumpMonth--;
						calendarAdapter = new CalendarAdapter(this, this
								.getResources(), jumpMonth, jumpYear, year_c,
								month_c, day_c, listCalendar, checkFlag, userList[0]);
						gridView.setAdapter(calendarAdapter);
					}
					getCalendarListDate();
				}
				break;
			case R.id.next_month:
				if (check) {
					checkFlag = 1;
				} else {
					checkFlag = 0;
				}
				if (layoutCalendar.getVisibility() == View.VISIBLE) {
					this.addGridView(); // 添加一个gridView
					jumpMonth++;// 下一个月

					calendarAdapter = new CalendarAdapter(this,
							this.getResources(), jumpMonth, jumpYear, year_c,
							month_c, day_c, listCalendar, checkFlag, userList[0]);
					gridView.setAdapter(calendarAdapter);
					addTextToTopTextView(topText);
					gvFlag++;

					flipper.addView(gridView, gvFlag);
					flipper.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_left_out));
					flipper.showNext();
					flipper.removeViewAt(0);
				} else {
					// 下一日
					OaPubDateManager datemanager = new OaPubDateManager(
							new StringBuilder().append(scheduleYear).append("-")
									.append(scheduleMonth).append("-")
									.append(scheduleDay).toString());
					// Same check as the previous-day case: stepping from the last day of month 2
					// to day 1 of month 3 raises jumpMonth by one.
					int scheMonth = Integer.parseInt(scheduleMonth);
					Date date = datemanager.addDay(1);
					OaPubDateManager manager = new OaPubDateManager(date);
					scheduleYear = manager.getYear() + "";
					scheduleMonth = manager.getMonth() + "";
					scheduleDay = manager.getDay() + "";
					saveDate = new StringBuilder().append(scheduleYear)
							.append(getString(R.string.year))
							.append(scheduleMonth)
							.append(getString(R.string.month))
							.append(scheduleDay)
							.append(getString(R.string.day)).toString();
					topText.setText(saveDate);
					topText.setTextColor(getResources().getColor(
							R.color.sys_font_color6));
					if (manager.getMonth() != scheMonth) {
						jumpMonth++;
						calendarAdapter = new CalendarAdapter(this, this
								.getResources(), jumpMonth, jumpYear, year_c,
								month_c, day_c, listCalendar, checkFlag, userList[0]);
						gridView.setAdapter(calendarAdapter);
					}
					getCalendarListDate();
				}
				break;
			case R.id.next_year:

				// Calendar mode moves a year forward, with the same right animations and
				// showPrevious as the backward moves. List mode moves the date a month forward.
				if (layoutCalendar.getVisibility() == View.VISIBLE) {
					this.addGridView(); // 添加一个gridView
					jumpYear++;// 下一年

					calendarAdapter = new CalendarAdapter(this,
							this.getResources(), jumpMonth, jumpYear, year_c,
							month_c, day_c, listCalendar, checkFlag, userList[0]);
					gridView.setAdapter(calendarAdapter);
					gvFlag++;
					addTextToTopTextView(topText);
					flipper.addView(gridView, gvFlag);

					flipper.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_out));
					flipper.showPrevious();
					flipper.removeViewAt(0);
				} else {
					// 下一个月
					OaPubDateManager datemanager = new OaPubDateManager(
							new StringBuilder().append(scheduleYear).append("-")
									.append(scheduleMonth).append("-")
									.append(scheduleDay).toString());
					Date date = datemanager.addMonth(1);
					OaPubDateManager manager = new OaPubDateManager(date);
					scheduleYear = manager.getYear() + "";
					scheduleMonth = manager.getMonth() + "";
					scheduleDay = manager.getDay() + "";
					saveDate = new StringBuilder().append(scheduleYear)
							.append(getString(R.string.year))
							.append(scheduleMonth)
							.append(getString(R.string.month))
							.append(scheduleDay)
							.append(getString(R.string.day)).toString();
					topText.setText(saveDate);
					topText.setTextColor(getResources().getColor(
							R.color.sys_font_color6));
					jumpMonth++;
					calendarAdapter = new CalendarAdapter(this, this
							.getResources(), jumpMonth, jumpYear, year_c,
							month_c, day_c, listCalendar, checkFlag, userList[0]);
					gridView.setAdapter(calendarAdapter);
					getCalendarListDate();
				}
				break;
			}
		}
	}

	/**
	 * On a timeout flg keeps its previous value. Runs in the background; the menu is built from
	 * flg afterwards.
	 */
	private int calendarCheck() {
		try {
			flg = HiCalendarManagerWs.getCheckOtherCalendarFlg();
		} catch (OaSocketTimeoutException e) {
			alertTimeout(e);
		}
		return flg;
	}

	private void createMenu() {
		// Items, in order: my_calendar; other_calendar only when flg is 1; one toggle chosen by
		// check; today; data sync. Their ids are the string ids that onClick switches on.
		List<CustomMenuItem> menuItemList = new ArrayList<CustomMenuItem>();
		CustomMenuItem cusItem0 = new CustomMenuItem(R.string.my_calendar,
				getString(R.string.my_calendar));
		menuItemList.add(cusItem0);
		if (flg == 1) {
			CustomMenuItem cusItem1 = new CustomMenuItem(
					R.string.other_calendar, getString(R.string.other_calendar));
			menuItemList.add(cusItem1);
		}
		if (check) {
			CustomMenuItem cusItem3 = new CustomMenuItem(
					R.string.check_calendar_me, getString(R.string.check_calendar_me));
			menuItemList.add(cusItem3);
		} else {
			CustomMenuItem cusItem2 = new CustomMenuItem(
					R.string.check_calendar_other, getString(R.string.check_calendar_other));
			menuItemList.add(cusItem2);
		}
		
		CustomMenuItem cusItem4 = new CustomMenuItem(
				R.string.check_calendar_today, getString(R.string.check_calendar_today));
		menuItemList.add(cusItem4);
		
		CustomMenuItem cusItem5 = new CustomMenuItem(R.string.data_synchronism,
				getString(R.string.data_synchronism));
		menuItemList.add(cusItem5);
		
		
		menu = new MenuListView(menuItemList, this, this,
				R.id.calendar_footer, R.id.calendar_footer_right);
	}

	private void calendarUserIdListCheck() {
		try {
			// On a timeout userList keeps its value, which is null on the first load, so
			// onPostExecute then skips building the calendar.
			userList = HiCalendarManagerWs.getCheckOtherCalendarUserList();
		} catch (OaSocketTimeoutException e) {
			alertTimeout(e);
		}
	}

	private void getCalendarListDate() {
		// Cleared first so a date with no entries leaves an empty list. Entries come from the
		// adapter's date map, so the adapter must already cover the selected month.
		list.clear();
		if (calendarAdapter.getCalendarDateMap().get(
				new StringBuilder().append(scheduleYear).append(scheduleMonth)
						.append(scheduleDay).toString()) != null) {
			list.addAll(calendarAdapter.getCalendarDateMap().get(
					new StringBuilder().append(scheduleYear)
							.append(scheduleMonth).append(scheduleDay)
							.toString()));
		}
		// A new list adapter is made on each call with the current userList and check values.
		calendarListAdapter = new CalendarListAdapter(CalendarActivity.this,
				list, userList, check);
		listView.setAdapter(calendarListAdapter);
		calendarListAdapter.notifyDataSetChanged();
	}
	
	private class CalendarLoadTask extends AsyncTask<Boolean, Void, List<CalendarVO>>{
		/**
		 * Whether this is a sync reload. It is set from the task argument and read in
		 * onPostExecute.
		 */
		boolean clear;
		@Override
		protected List<CalendarVO> doInBackground(Boolean... params) {
			// The user list is fetched before the calendar data. onPostExecute reads userList[0]
			// once both have arrived.
			clear = params[0];
			calendarUserIdListCheck();
			calendarCheck();
			List<CalendarVO> calendarData = null;
			try {
				// A timeout leaves calendarData null, which onPostExecute treats as a failed load.
				calendarData = HiCalendarManagerWs.getCalendarData(CalendarActivity.this, clear);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return calendarData;
		}
		
		@Override
		protected void onPostExecute(List<CalendarVO> result) {
			super.onPostExecute(result);
			// The loading view hides even when the load failed; in that case nothing else is built
			// and the screen has no grid.
			mRlLoading.setVisibility(View.GONE);
			if (result != null && CalendarActivity.this.userList != null) {
				// Results are appended. Only the sync path clears listCalendar beforehand.
				CalendarActivity.this.listCalendar.addAll(result);
				CalendarActivity.this.createMenu();
				if (CalendarActivity.this.flg == 1) {
					CalendarActivity.this.btnCheck.setText(R.string.check_calendar_other);
				}
				// The first adapter uses checkFlag 0, which matches check being false at start and
				// after a sync.
				CalendarActivity.this.calendarAdapter = new CalendarAdapter(CalendarActivity.this, CalendarActivity.this
						.getResources(), CalendarActivity.this.jumpMonth, CalendarActivity.this.jumpYear, CalendarActivity.this.year_c,
						CalendarActivity.this.month_c, CalendarActivity.this.day_c, CalendarActivity.this.listCalendar, 0, CalendarActivity.this.userList[0]);
				// On a first load the grid is created and added at flipper index 0. On a sync the
				// existing grid is reused, so only its adapter changes.
				if (!clear) {
					CalendarActivity.this.addGridView();
				}
				gridView.setAdapter(CalendarActivity.this.calendarAdapter);
				if (!clear) {
					CalendarActivity.this.flipper.addView(CalendarActivity.this.gridView, 0);
				}
				CalendarActivity.this.addTextToTopTextView(CalendarActivity.this.topText);
			}
		}
	}
}

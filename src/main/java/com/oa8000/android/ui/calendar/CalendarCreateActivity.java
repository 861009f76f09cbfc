/*
 * Android screen that either creates a new schedule entry or shows an existing one read-only,
 * depending on whether the launching intent carries a CalendarVO. In create mode, a background
 * task first fetches a blank CalendarVO from HiCalendarManagerWs. The user's toggles, pickers and
 * context menus then fill fields of this activity, and the save click copies those fields into the
 * blank object. It hands that object, with the reminder setup and an optional weekly cycle setup,
 * to a second background task. In view mode, the reminder setup is fetched by the entry's detail
 * id, only the rows for its repeat type are shown, and a finish action may be offered. Results
 * from the reminder screen and the user picker come back through onActivityResult.
 */
package com.oa8000.android.ui.calendar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiCalendarManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.CalendarVO;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.HiAwokeSetup;
import com.oa8000.android.model.HiCycleSetup;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.Main;
import com.oa8000.android.ui.common.SingleUserSelect;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.DateTimePickDialogUtil;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Two boolean flags hold the create-mode form state: flgExeSetting true means a one-time entry and
 * false a weekly one, and flgfullDaySetting true means all-day. The save branch in onClick reads
 * both flags, so any listener that flips one must also keep the visible rows consistent with it.
 */
public class CalendarCreateActivity extends BaseAct implements View.OnClickListener {

	// 从哪个页面发送新日程的标识
	/**
	 * 默认来源
	 */
	public static final int FROM_CALENDAR_MAIN = -999;
	/**
	 * 来源为此值时后退回到Main
	 */
	public static final int FROM_MAIN = 1;
	public static Map saveDateTime;

	private static final int REQUEST_CODE_CALENDAR = 99;// 选择人员

	/**
	 * True while the repeat toggle is on one-time. It is flipped by the calExeSetting listener and
	 * read on save to choose circle type 0 or the weekly type 2.
	 */
	private boolean flgExeSetting = true;
	/**
	 * True while all-day is selected. On save it decides whether the times come from calDate with
	 * whole-day bounds or from the start and end pickers.
	 */
	private boolean flgfullDaySetting = true;
	/**
	 * Reminder setup sent with a save. In create mode it comes from the reminder screen's result,
	 * in view mode from the background fetch; it stays null if neither happens.
	 */
	private HiAwokeSetup awokeSetup;
	private EditText calContent;
	private TextView calExeName;
	private TextView calExeSetting;
	private TextView selectDaySetting;
	private TextView fullDaySetting;
	private TextView calDate;
	private TextView calStart;
	private TextView calStartFowWeek;
	private TextView calEnd;
	private TextView exeTime;
	private TextView userName ;
	private TextView userAdd ;
	private RelativeLayout layoutFullDay ;
	private RelativeLayout layoutExeWeek ;
	private RelativeLayout layoutDate ;
	private RelativeLayout layoutStartTime ;
	private RelativeLayout layoutCalOther ;//他人日程发起
	private RelativeLayout layoutStartTimeForWeek ;
	private RelativeLayout layoutEndTime ;
	private RelativeLayout layoutExeTime ;
	private RelativeLayout layoutCalRemind ;
	/**
	 * Blank entry fetched from the server in create mode; the save click is ignored until it
	 * arrives.
	 */
	private CalendarVO currentCalendar;
	private TextView executeByWeek ;
	/**
	 * Entry passed in by the caller; a non-null value switches the whole screen to view mode.
	 */
	private CalendarVO calendarVO = null;
	/**
	 * Starts at 5 to match the five-minute label set in init. Each interval menu item overwrites
	 * it, e.g. item 17 gives 1440, the one-day label.
	 */
	private int executeTime = 5;// 日程执行间隔，选中的选项所代表的分钟数
	/**
	 * Zero-based day from the weekday menu, 0 for Monday through 6 for Sunday. Save stores it
	 * unchanged in the cycle setup but adds one for the circle detail, so Wednesday (2) becomes 3,
	 * which getSelectDay maps back to Wednesday.
	 */
	private int weekDay = 0;// 周日程执行日期
	/**
	 * Only assigned in the weekly branch of save, so a one-time save sends whatever it already
	 * holds, which is null on a first attempt.
	 */
	private HiCycleSetup cycleSetup;// 周期日程实体

	/**
	 * Compared with FROM_MAIN in doBack; it defaults to FROM_CALENDAR_MAIN when the intent carries
	 * no value.
	 */
	private int fromWhere;// 标识跳转到这里的来源
	private String currentDate;// 当前日期
	private boolean checkCalendar = false;// 看日程为true，建日程为false

	/**
	 * Only read from the intent in create mode. It is compared with "1" in init to show the
	 * other-user row, and on save to pick the user id.
	 */
	private String  flg ;//为1时给他人发起日程，为0时给自己建日程
	/**
	 * Forwarded to the user picker; left null when the extra is missing or empty.
	 */
	private String idList ;//用来传入已经已存在的人员列表
	/**
	 * Only the first contact is used, both for the displayed name and for the saved user id.
	 */
	private List<Contact> contacList ;//用来传出已选的人员列表
	/**
	 * sdf formats the date-only text of calDate. sdf2 formats the minute-precision start and end
	 * rows, and the time part after its space feeds the weekly start row. sdf3 parses all of these
	 * once seconds are appended.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 日期格式
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 时间格式
	private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间格式

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored state holding a "quit" key ends creation before any layout is set, so neither
		// init nor the background tasks run.
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("quit") != null) {
				return;
			}
		}
		this.setContentView(R.layout.calendar_new);

		// 获得从那个页面跳到日程
		Intent i = this.getIntent();
		fromWhere = i.getIntExtra("fromWhere", FROM_CALENDAR_MAIN);
		calendarVO = (CalendarVO) i.getSerializableExtra("calendarVO");
		// View mode fetches the reminder setup for the existing detail id, so the reminder row can
		// pass it on.
		if (calendarVO != null) {
			checkCalendar = true;
			new getAwokeSetup().execute(calendarVO.getCalendarDetailId());
		} else {
			// Create mode fetches a blank entry to fill in; the save click needs it and does
			// nothing while it is still null.
			flg = this.getIntent().getStringExtra("flg");
			if(this.getIntent().getStringExtra("idList")!=null && !"".equals(this.getIntent().getStringExtra("idList"))){
				idList = this.getIntent().getStringExtra("idList");
			}
			new getCalendarObject().execute();
		}

		// init runs after the tasks start but before they finish. It reads checkCalendar and flg,
		// so both must be set before this call.
		init();
	}

	private void init() {
		// Loading and footer views are prepared first; the footer buttons used below (backBtn,
		// oaBtn and their layouts) are inherited fields.
		this.initLoadingView();
		this.initFooterView();
		backBtn.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		TextView tvFirstNavi = (TextView) this.findViewById(R.id.tv_navigation_second);

		// 工作台转回Main
		TextView btnNew = (TextView) this.findViewById(R.id.btn_nv_home);
		btnNew.setOnClickListener(this);

		// 去掉按钮的背景图片
		oaBtn.setBackgroundDrawable(null);
		ImageView deskTop = (ImageView) this.findViewById(R.id.desktop);
		deskTop.setVisibility(View.VISIBLE);
		deskTop.setOnClickListener(this);

		layoutCalOther = (RelativeLayout) this.findViewById(R.id.calendar_other);
		layoutFullDay = (RelativeLayout) this.findViewById(R.id.lativeLayout_full_day);
		layoutExeWeek = (RelativeLayout) this.findViewById(R.id.lativeLayout_execute_week);
		layoutDate = (RelativeLayout) this.findViewById(R.id.lativeLayout_date);
		layoutStartTime = (RelativeLayout) this.findViewById(R.id.lativeLayout_start_time);
		layoutStartTimeForWeek = (RelativeLayout) this.findViewById(R.id.lativeLayout_start_time_for_week);
		layoutEndTime = (RelativeLayout) this.findViewById(R.id.lativeLayout_end_time);//结束
		layoutExeTime = (RelativeLayout) this.findViewById(R.id.lativeLayout_execute_time);
		layoutCalRemind = (RelativeLayout) this.findViewById(R.id.calendar_remind);
		
		userName = (TextView) this.findViewById(R.id.user_name);
		userAdd = (TextView) this.findViewById(R.id.user_add);
		calExeSetting = (TextView) this.findViewById(R.id.calendar_execute_setting);
		calExeName = (TextView) this.findViewById(R.id.calendar_execute_name);
		fullDaySetting = (TextView) this.findViewById(R.id.full_day_setting);
		selectDaySetting = (TextView) this.findViewById(R.id.select_day_setting);
		calDate = (TextView) this.findViewById(R.id.calendar_date);
		executeByWeek = (TextView) this.findViewById(R.id.execute_by_week);
		calStart = (TextView) this.findViewById(R.id.calendar_start);
		calStartFowWeek = (TextView) this.findViewById(R.id.calendar_start_week);
		calEnd = (TextView) this.findViewById(R.id.calendar_end);
		exeTime = (TextView) this.findViewById(R.id.execute_time);
		calContent = (EditText) this.findViewById(R.id.calendar_content);
		
		ImageView img = (ImageView) this.findViewById(R.id.footer_right2_imge);	//保存/完成按钮图标
		
		// Create mode turns the footer button into Save, handled by onClick, and every picker
		// starts at the current time.
		if (!checkCalendar) {
			// The other-user row and its picker appear only when flg is "1".
			if(flg!=null && flg.equals("1")){
				layoutCalOther.setVisibility(View.VISIBLE);
				userAdd.setOnClickListener(this);
			}
			img.setVisibility(View.VISIBLE);
			oaBtn.setOnClickListener(this);
			oaLayout.setOnClickListener(this);
			oaBtn.setText(R.string.save);
			oaBtn.setVisibility(View.VISIBLE);
			tvFirstNavi.setText(R.string.calendar_new);

			// The all-day date, both time rows and the weekly start time all start from now. The
			// weekly row keeps only the HH:mm part after the space, e.g. "09:30".
			currentDate = sdf.format(new Date());
			calDate.setText(currentDate);
			calStart.setText(sdf2.format(new Date()));
			calStartFowWeek.setText(sdf2.format(new Date()).split(" ")[1]);
			calEnd.setText(sdf2.format(new Date()));
			exeTime.setText(R.string.five_minute);
		} else {
			// View mode hides every schedule row first; the branch for the entry's circle type
			// then re-shows the rows that apply.
			layoutFullDay.setVisibility(View.GONE);
			layoutExeWeek.setVisibility(View.GONE);
			layoutDate.setVisibility(View.GONE);
			layoutStartTime.setVisibility(View.GONE);
			layoutStartTimeForWeek.setVisibility(View.GONE);
			layoutEndTime.setVisibility(View.GONE);
			layoutExeTime.setVisibility(View.GONE);

			tvFirstNavi.setText(R.string.calendar_look_over);
			calContent.setText(calendarVO.getMemo());
			// Content is shown read-only, and the soft keyboard is hidden so it does not open over
			// a field that cannot be edited.
			calContent.setEnabled(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(calContent.getWindowToken(), 0);
			// Circle type 0 without the all-day flag shows full start and end timestamps,
			// including seconds, from sdf3.
			if (calendarVO.getCalendarCircleType() == 0 && calendarVO.getIsFullDayCalendar() != 1) {//单次
				calExeName.setText(R.string.execute_one_time);
				layoutDate.setVisibility(View.GONE);
				layoutFullDay.setVisibility(View.VISIBLE);
				layoutStartTime.setVisibility(View.VISIBLE);
				calStart.setText(sdf3.format(calendarVO.getStartTime()));
				calEnd.setText(sdf3.format(calendarVO.getOverTime()));
				layoutEndTime.setVisibility(View.VISIBLE);
				calExeSetting.setBackgroundResource(R.drawable.calendar_on);
				fullDaySetting.setBackgroundResource(R.drawable.calendar_off);
			} else if (calendarVO.getCalendarCircleType() == 0 && calendarVO.getIsFullDayCalendar() == 1) {//单次全天
				layoutDate.setVisibility(View.VISIBLE);
				layoutFullDay.setVisibility(View.VISIBLE);
				calDate.setText(sdf.format(calendarVO.getStartTime()));
				calExeSetting.setBackgroundResource(R.drawable.calendar_on);
				fullDaySetting.setBackgroundResource(R.drawable.calendar_on);
			} else if (calendarVO.getCalendarCircleType() == 1) {//按日执行
				calExeSetting.setBackgroundResource(R.drawable.calendar_off);
				calExeName.setText(R.string.execute_by_day);
				fullDaySetting.setVisibility(View.GONE);
				layoutExeWeek.setVisibility(View.VISIBLE);
				layoutStartTimeForWeek.setVisibility(View.VISIBLE);
				layoutExeTime.setVisibility(View.VISIBLE);
				executeByWeek.setText(R.string.execute_by_day);
				calStartFowWeek.setText(sdf2.format(calendarVO.getStartTime()).split(" ")[1]);
				exeTime.setText(getExeTime(calendarVO.getAwokeTimeslice()));
			} else if (calendarVO.getCalendarCircleType() == 2) {//按周执行
				calExeSetting.setBackgroundResource(R.drawable.calendar_off);
				calExeName.setText(R.string.execute_by_week);
				fullDaySetting.setVisibility(View.GONE);
				layoutExeWeek.setVisibility(View.VISIBLE);
				layoutStartTimeForWeek.setVisibility(View.VISIBLE);
				layoutExeTime.setVisibility(View.VISIBLE);
				executeByWeek.setText(R.string.execute_by_week);
				calStartFowWeek.setText(sdf2.format(calendarVO.getStartTime()).split(" ")[1]);
				exeTime.setText(getExeTime(calendarVO.getAwokeTimeslice()));
				// Weekly detail is one-based and is decoded by getSelectDay.
				selectDaySetting.setText(getSelectDay(calendarVO.getCalendarCircleDetail()));
			} else if(calendarVO.getCalendarCircleType() == 3){//按月执行
				calExeSetting.setBackgroundResource(R.drawable.calendar_off);
				calExeName.setText(R.string.execute_by_month);
				fullDaySetting.setVisibility(View.GONE);
				layoutExeWeek.setVisibility(View.VISIBLE);
				layoutStartTimeForWeek.setVisibility(View.VISIBLE);
				layoutExeTime.setVisibility(View.VISIBLE);
				executeByWeek.setText(R.string.execute_by_month);
				calStartFowWeek.setText(sdf2.format(calendarVO.getStartTime()).split(" ")[1]);
				exeTime.setText(getExeTime(calendarVO.getAwokeTimeslice()));
				// Monthly detail is shown as its raw number.
				selectDaySetting.setText(calendarVO.getCalendarCircleDetail()+"");
			}
			// A finish button is offered only for entries in state 0 whose parentId is not "ROOT".
			// Save in this screen uses "ROOT" for weekly entries and "2" for one-time ones. This
			// button gets its own listener instead of onClick, so in view mode the footer never
			// reaches the save case.
			if (calendarVO.getState() == 0 && !"ROOT".equalsIgnoreCase(calendarVO.getParentId())) {
				img.setVisibility(View.VISIBLE);
				oaBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new getFinishCalendar().execute(calendarVO.getCalendarDetailId());
					}
				});
				oaBtn.setText(R.string.finish);
				oaBtn.setVisibility(View.VISIBLE);
			}
		}

		// The reminder row is clickable in both modes; onClick decides whether it waits for a
		// result.
		layoutCalRemind.setOnClickListener(this);

		// All editing listeners are attached only in create mode, so view mode stays read-only.
		if (!checkCalendar) {
			calExeSetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching to weekly resets the day to Monday but keeps the chosen interval.
					// The timed rows are hidden only when all-day is off, because all-day mode has
					// already hidden them.
					if (flgExeSetting) {
						calExeName.setText(R.string.execute_by_week);
						selectDaySetting.setText(R.string.monday);
						weekDay = 0;
						calExeSetting.setBackgroundResource(R.drawable.calendar_off);
						layoutExeWeek.setVisibility(View.VISIBLE);
						layoutFullDay.setVisibility(View.GONE);
						layoutDate.setVisibility(View.GONE);
						if(!flgfullDaySetting){
							layoutStartTime.setVisibility(View.GONE);
							layoutEndTime.setVisibility(View.GONE);
						}
						layoutStartTimeForWeek.setVisibility(View.VISIBLE);
						layoutExeTime.setVisibility(View.VISIBLE);
						flgExeSetting = false;
					} else {
						// Switching back to one-time shows either the date row or the start and
						// end rows, according to the all-day flag.
						calExeName.setText(R.string.execute_one_time);
						calExeSetting.setBackgroundResource(R.drawable.calendar_on);
						layoutExeWeek.setVisibility(View.GONE);
						layoutFullDay.setVisibility(View.VISIBLE);
						if(!flgfullDaySetting){
							layoutStartTimeForWeek.setVisibility(View.GONE);
							layoutStartTime.setVisibility(View.VISIBLE);
							layoutEndTime.setVisibility(View.VISIBLE);
							layoutDate.setVisibility(View.GONE);
						}else{
							layoutDate.setVisibility(View.VISIBLE);
							layoutStartTimeForWeek.setVisibility(View.GONE);
						}
						layoutExeTime.setVisibility(View.GONE);
						flgExeSetting = true;
					}

				}
			});

			fullDaySetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles between the single date row for all-day and the start and end rows
					// for a timed entry.
					if (flgfullDaySetting) {
						layoutDate.setVisibility(View.GONE);
						layoutStartTime.setVisibility(View.VISIBLE);
						layoutEndTime.setVisibility(View.VISIBLE);
						fullDaySetting.setBackgroundResource(R.drawable.calendar_off);
						flgfullDaySetting = false;
					} else {
						layoutDate.setVisibility(View.VISIBLE);
						layoutStartTime.setVisibility(View.GONE);
						layoutEndTime.setVisibility(View.GONE);
						fullDaySetting.setBackgroundResource(R.drawable.calendar_on);
						flgfullDaySetting = true;
					}

				}
			});
			// Group 0 items carry ids 0 to 6 for Monday to Sunday. onContextItemSelected tells
			// this menu from the interval menu by its group id.
			selectDaySetting.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					// 设置上下文菜单头的标题。
					menu.setHeaderTitle(R.string.execute_by_week);
					// 设置上下文菜单项。
					menu.add(0, 0, 0, getString(R.string.monday));
					menu.add(0, 1, 0, getString(R.string.tuesday));
					menu.add(0, 2, 0, getString(R.string.wednesday));
					menu.add(0, 3, 0, getString(R.string.thursday));
					menu.add(0, 4, 0, getString(R.string.friday));
					menu.add(0, 5, 0, getString(R.string.saturday));
					menu.add(0, 6, 0, getString(R.string.sunday));
				}
			});
			// A plain click opens the same context menu a long press would.
			selectDaySetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.showContextMenu();

				}
			});
			// Group 1 items, ids 0 to 22, follow the same order as the minute values set in
			// onContextItemSelected.
			exeTime.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					// 设置上下文菜单头的标题。
					menu.setHeaderTitle(R.string.execute_time);
					// 设置上下文菜单项。
					menu.add(1, 0, 0, getString(R.string.five_minute));
					menu.add(1, 1, 0, getString(R.string.ten_minute));
					menu.add(1, 2, 0, getString(R.string.fifteen_minute));
					menu.add(1, 3, 0, getString(R.string.thirty_minute));
					menu.add(1, 4, 0, getString(R.string.one_hour));
					menu.add(1, 5, 0, getString(R.string.two_hour));
					menu.add(1, 6, 0, getString(R.string.three_hour));
					menu.add(1, 7, 0, getString(R.string.four_hour));
					menu.add(1, 8, 0, getString(R.string.five_hour));
					menu.add(1, 9, 0, getString(R.string.six_hour));
					menu.add(1, 10, 0, getString(R.string.seven_hour));
					menu.add(1, 11, 0, getString(R.string.eight_hour));
					menu.add(1, 12, 0, getString(R.string.nine_hour));
					menu.add(1, 13, 0, getString(R.string.ten_hour));
					menu.add(1, 14, 0, getString(R.string.eleven_hour));
					menu.add(1, 15, 0, getString(R.string.twelve_hour));
					menu.add(1, 16, 0, getString(R.string.eighteen_hour));
					menu.add(1, 17, 0, getString(R.string.one_day));
					menu.add(1, 18, 0, getString(R.string.two_day));
					menu.add(1, 19, 0, getString(R.string.three_day));
					menu.add(1, 20, 0, getString(R.string.four_day));
					menu.add(1, 21, 0, getString(R.string.one_week));
					menu.add(1, 22, 0, getString(R.string.two_week));
				}
			});
			exeTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.showContextMenu();
				}
			});
			calDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each picker starts from the current time, not from the row's current text,
					// and writes its result back into the given view. The last argument is a mode
					// value passed to DateTimePickDialogUtil.
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(CalendarCreateActivity.this, sdf2.format(new Date()));
					dateTimePicKDialog.dateTimePicKDialog(calDate, 1);
				}
			});
			calStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(CalendarCreateActivity.this, sdf2.format(new Date()));
					dateTimePicKDialog.dateTimePicKDialog(calStart, 3);
				}
			});
			calStartFowWeek.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(CalendarCreateActivity.this, sdf2.format(new Date()));
					dateTimePicKDialog.dateTimePicKDialog(calStartFowWeek, 2);
				}
			});
			calEnd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(CalendarCreateActivity.this, sdf2.format(new Date()));
					dateTimePicKDialog.dateTimePicKDialog(calEnd, 3);
				}
			});
			// The content field also goes through onClick, which has no case for its id and so
			// does nothing more.
			calContent.setOnClickListener(this);
		}

	}

	@Override
	protected void refresh() {

		super.refresh();
	}

	/** 后退 */
	@Override
	public void doBack() {
		// Callers that came from Main return to Main, create mode returns to the calendar list,
		// and view mode just closes.
		if (fromWhere == FROM_MAIN) {
			Intent i = new Intent();
			i.setClass(this, Main.class);
			startActivity(i);
			finish();
		} else {
			if (!checkCalendar) {
				startActivity(new Intent(this, CalendarActivity.class));
				finish();
			} else {
				finish();
			}
		}
		// The base doBack runs after this activity has already called finish.
		super.doBack();
	}

	@Override
	public void onBackPressed() {
		// Hardware back follows the same routing as the footer back button.
		doBack();
	}

	@Override
	public void onClick(View v) {
		if (!SingleClickSync.isFastDoubleClick()) {//避免快速点击两次，启动两次事件
			switch (v.getId()) {
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;
			case R.id.footer_right2_layout:
			case R.id.footer_right2://保存日程
				// Concatenating with "" turns the Editable into a String, so s is never null here;
				// only empty text triggers the alert.
				String s = calContent.getText() + "";
				if (s == null || "".equals(s)) {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("输入的日程内容不能为空").setPositiveButton("确定", null).show();
				} else {
					// The blank entry from getCalendarObject has not arrived yet, so the click is
					// ignored.
					if (currentCalendar == null) {
						break;
					}
					// The memo is stored Base64-encoded.
					String memo = Util.encodeBase64String(s);
					currentCalendar.setMemo(memo);
					// When creating an entry for another user, an empty picked name blocks the
					// save.
					if(flg.equals("1") && ((userName.getText() + "")==null || "".equals(userName.getText() + ""))){
						new AlertDialog.Builder(this).setTitle("提示").setMessage("请选择日程的执行人").setPositiveButton("确定", null).show();
					}else{
						// flg "0" saves the entry for the logged-in user; "1" saves it for the
						// first picked contact.
						if(flg.equals("0")){
							currentCalendar.setUserId(App.USER_ID);
						}else if(flg.equals("1")){
							currentCalendar.setUserId(contacList.get(0).getId());
						}
						// A one-time entry is saved as circle type 0 with parentId "2".
						if (flgExeSetting) {
							currentCalendar.setCalendarCircleType(0);
							currentCalendar.setParentId("2");
							// All-day bounds cover the whole chosen day: a date text D becomes D
							// 00:00:00 to D 23:59:59.
							if (flgfullDaySetting) {
								currentCalendar.setIsFullDayCalendar(1);
								Date starDate = null;
								Date endDate = null;
								String starTime = calDate.getText() + " 00:00:00";
								String endTime = calDate.getText() + " 23:59:59";
								try {
									starDate = sdf3.parse(starTime);
									endDate = sdf3.parse(endTime);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								currentCalendar.setStartTime(starDate);
								currentCalendar.setOverTime(endDate);
								// gotoAddress is set to the current minute-precision time text in
								// both one-time branches.
								currentCalendar.setGotoAddress(sdf2.format(new Date()));
							} else {
								currentCalendar.setIsFullDayCalendar(0);
								Date starDate = null;
								Date endDate = null;
								try {
									// The picker rows hold minute-precision text, so ":00" is
									// appended to fit the seconds pattern of sdf3.
									starDate = sdf3.parse(calStart.getText() + ":00");
									endDate = sdf3.parse(calEnd.getText() + ":00");
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// A start later than the end shows an alert and leaves without
								// saving; equal times pass.
								if((starDate.getTime() - endDate.getTime()) > 0){
									new AlertDialog.Builder(this).setTitle("提示").setMessage("开始的时间不能晚于结束时间").setPositiveButton("确定", null).show();
									break;
								}else{
									currentCalendar.setStartTime(starDate);
									currentCalendar.setOverTime(endDate);
									currentCalendar.setGotoAddress(sdf2.format(new Date()));
								}
							}
						} else {// 按周执行
							// A weekly entry stores type 2, parentId "ROOT", the one-based day and
							// the interval. The cycle setup gets the zero-based day, the HH:mm
							// start and the same interval for both minute fields.
							cycleSetup = new HiCycleSetup();
							currentCalendar.setIsFullDayCalendar(0);
							currentCalendar.setCalendarCircleType(2);
							currentCalendar.setParentId("ROOT");
							currentCalendar.setCalendarCircleDetail(weekDay + 1);
							currentCalendar.setAwokeTimeslice(executeTime);
							cycleSetup.setCycleType(2);
							cycleSetup.setWeekDay(weekDay);
							cycleSetup.setCycleStart("" + calStartFowWeek.getText());
							cycleSetup.setLonelyCalendarMinutes(executeTime);
							cycleSetup.setCycleDistanceMinutes(executeTime);
						}
						// Creation and update times are both stamped with now, just before the
						// background save.
						currentCalendar.setCreateTime(new Date());
						currentCalendar.setUpdateTime(new Date());
						new saveCalendarObject().execute();
					}
					
				}
				break;
			case R.id.user_add:
				Intent intent = new Intent();
				intent.setClass(CalendarCreateActivity.this, SingleUserSelect.class);
				// The picker's title goes through a static field of SingleUserSelect before the
				// screen starts. The picked user returns to onActivityResult under
				// REQUEST_CODE_CALENDAR.
				SingleUserSelect.title = getString(R.string.user_select);
				intent.putExtra("idList", idList);
				intent.putExtra("deptId", "");
				startActivityForResult(intent, REQUEST_CODE_CALENDAR);
				break;
			case R.id.calendar_remind:
				Intent intentRemind = new Intent(this, CalendarRemindActivity.class);
				// View mode opens the reminder screen with the loaded setup and the entry's
				// awokeConfig and expects no result. Create mode waits for a result under request
				// code 0.
				if (checkCalendar) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("awokeSetupVO", awokeSetup);
					intentRemind.putExtras(bundle);
					intentRemind.putExtra("awokeConfig", calendarVO.getAwokeConfig());
					startActivity(intentRemind);
				} else {
					startActivityForResult(intentRemind, 0);
				}
				break;
			// The home button and the desktop icon both go through backHome.
			case R.id.btn_nv_home:
				this.backHome();
				break;
			case R.id.desktop:
				this.backHome();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 0 is the weekday menu, and any other group is the interval menu. Each item sets
		// both the label and the stored value, so the two stay in step.
		if (item.getGroupId() == 0) {
			switch (item.getItemId()) {
			case 0:// 周日程执行日期
				selectDaySetting.setText(R.string.monday);
				weekDay = 0;
				break;
			case 1:
				selectDaySetting.setText(R.string.tuesday);
				weekDay = 1;
				break;
			case 2:
				selectDaySetting.setText(R.string.wednesday);
				weekDay = 2;
				break;
			case 3:
				selectDaySetting.setText(R.string.thursday);
				weekDay = 3;
				break;
			case 4:
				selectDaySetting.setText(R.string.friday);
				weekDay = 4;
				break;
			case 5:
				selectDaySetting.setText(R.string.saturday);
				weekDay = 5;
				break;
			case 6:
				selectDaySetting.setText(R.string.sunday);
				weekDay = 6;
				break;
			default:
				break;
			}
		} else {// 日程执行周期
			// Minute values are hours times 60, days times 1440 and weeks times 10080, e.g. two
			// weeks is 20160.
			switch (item.getItemId()) {
			case 0:
				exeTime.setText(R.string.five_minute);
				executeTime = 5;
				break;
			case 1:
				exeTime.setText(R.string.ten_minute);
				executeTime = 10;
				break;
			case 2:
				exeTime.setText(R.string.fifteen_minute);
				executeTime = 15;
				break;
			case 3:
				exeTime.setText(R.string.thirty_minute);
				executeTime = 30;
				break;
			case 4:
				exeTime.setText(R.string.one_hour);
				executeTime = 60;
				break;
			case 5:
				exeTime.setText(R.string.two_hour);
				executeTime = 120;
				break;
			case 6:
				exeTime.setText(R.string.three_hour);
				executeTime = 180;
				break;
			case 7:
				exeTime.setText(R.string.four_hour);
				executeTime = 240;
				break;
			case 8:
				exeTime.setText(R.string.five_hour);
				executeTime = 300;
				break;
			case 9:
				exeTime.setText(R.string.six_hour);
				executeTime = 360;
				break;
			case 10:
				exeTime.setText(R.string.seven_hour);
				executeTime = 420;
				break;
			case 11:
				exeTime.setText(R.string.eight_hour);
				executeTime = 480;
				break;
			case 12:
				exeTime.setText(R.string.nine_hour);
				executeTime = 540;
				break;
			case 13:
				exeTime.setText(R.string.ten_hour);
				executeTime = 600;
				break;
			case 14:
				exeTime.setText(R.string.eleven_hour);
				executeTime = 660;
				break;
			case 15:
				exeTime.setText(R.string.twelve_hour);
				executeTime = 720;
				break;
			case 16:
				exeTime.setText(R.string.eighteen_hour);
				executeTime = 1080;
				break;
			case 17:
				exeTime.setText(R.string.one_day);
				executeTime = 1440;
				break;
			case 18:
				exeTime.setText(R.string.two_day);
				executeTime = 2880;
				break;
			case 19:
				exeTime.setText(R.string.three_day);
				executeTime = 4320;
				break;
			case 20:
				exeTime.setText(R.string.four_day);
				executeTime = 5760;
				break;
			case 21:
				exeTime.setText(R.string.one_week);
				executeTime = 10080;
				break;
			case 22:
				exeTime.setText(R.string.two_week);
				executeTime = 20160;
				break;
			default:
				break;
			}
		}
		// The base result is returned after the item has been handled here.
		return super.onContextItemSelected(item);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves all state unchanged.
		if (data != null) {
			// Request 0 is the reminder screen started in create mode.
			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					awokeSetup = (HiAwokeSetup) data.getSerializableExtra("awokeSetup");
				}
			}
			else if (requestCode == REQUEST_CODE_CALENDAR) {
				if (resultCode == RESULT_OK) {
					// Only the first received contact's name is shown.
					contacList = data.getExtras().getParcelableArrayList("msg_receivers");
					userName.setText(contacList.get(0).getName());
				}
			}
		}
	}

	/**
	 * Reverse of the interval menu: it maps a minute count to its label, e.g. 180 to the
	 * three-hour label; any value not listed returns null.
	 */
	public String getExeTime(int minute) {
		String s = null;
		switch (minute) {
		case 5:
			s = getString(R.string.five_minute);
			break;
		case 10:
			s = getString(R.string.ten_minute);
			break;
		case 15:
			s = getString(R.string.fifteen_minute);
			break;
		case 30:
			s = getString(R.string.thirty_minute);
			break;
		case 60:
			s = getString(R.string.one_hour);
			break;
		case 120:
			s = getString(R.string.two_hour);
			break;
		case 180:
			s = getString(R.string.three_hour);
			break;
		case 240:
			s = getString(R.string.four_hour);
			break;
		case 300:
			s = getString(R.string.five_hour);
			break;
		case 360:
			s = getString(R.string.six_hour);
			break;
		case 420:
			s = getString(R.string.seven_hour);
			break;
		case 480:
			s = getString(R.string.eight_hour);
			break;
		case 540:
			s = getString(R.string.nine_hour);
			break;
		case 600:
			s = getString(R.string.ten_hour);
			break;
		case 660:
			s = getString(R.string.eleven_hour);
			break;
		case 720:
			s = getString(R.string.twelve_hour);
			break;
		case 1080:
			s = getString(R.string.eighteen_hour);
			break;
		case 1440:
			s = getString(R.string.one_day);
			break;
		case 2880:
			s = getString(R.string.two_day);
			break;
		case 4320:
			s = getString(R.string.three_day);
			break;
		case 5760:
			s = getString(R.string.four_day);
			break;
		case 10080:
			s = getString(R.string.one_week);
			break;
		case 20160:
			s = getString(R.string.two_week);
			break;
		}
		return s;
	}

	/**
	 * Maps a one-based weekday, 1 for Monday to 7 for Sunday, to its label; anything else returns
	 * null.
	 */
	public String getSelectDay(int day) {
		String s = null;
		switch (day) {
		case 1:
			s = getString(R.string.monday);
			break;
		case 2:
			s = getString(R.string.tuesday);
			break;
		case 3:
			s = getString(R.string.wednesday);
			break;
		case 4:
			s = getString(R.string.thursday);
			break;
		case 5:
			s = getString(R.string.friday);
			break;
		case 6:
			s = getString(R.string.saturday);
			break;
		case 7:
			s = getString(R.string.sunday);
			break;
		}
		return s;
	}

	// 查看日程时根据ID获取awokeSetup对象
	private class getAwokeSetup extends AsyncTask<String, Void, HiAwokeSetup> {

		/**
		 * Runs the network fetch off the UI thread. On a timeout, alertTimeout is called and null
		 * is returned.
		 */
		@Override
		protected HiAwokeSetup doInBackground(String... params) {
			HiAwokeSetup s = null;
			try {
				s = HiCalendarManagerWs.getAwokeSetup(params[0]);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(HiAwokeSetup result) {
			super.onPostExecute(result);
			// A null result keeps any setup already held.
			if (result != null) {
				awokeSetup = result;
			}
		}
	}

	/**
	 * Fetches the blank entry that create mode fills in. It stays null after a timeout, which
	 * leaves the save click inert.
	 */
	public class getCalendarObject extends AsyncTask<Void, Void, CalendarVO> {

		@Override
		protected CalendarVO doInBackground(Void... params) {
			CalendarVO cal = null;
			try {
				cal = HiCalendarManagerWs.getCalendarObject();
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return cal;
		}

		@Override
		protected void onPostExecute(CalendarVO result) {
			super.onPostExecute(result);
			// Only a non-null reply replaces currentCalendar.
			if (result != null) {
				currentCalendar = result;
			}
		}

	}

	/**
	 * Saves the entry together with the reminder and cycle setups, read from the activity fields
	 * when the task runs.
	 */
	public class saveCalendarObject extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			try {
				s = HiCalendarManagerWs.saveCalendar(currentCalendar, awokeSetup, cycleSetup);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply means success and any other text means failure; either way the screen
			// returns to the calendar list. A null result, as after a timeout, keeps the form
			// open.
			if (result != null) {
				if ("".equals(result)) {
					CommToast.show(CalendarCreateActivity.this, getString(R.string.create_success));
				} else {
					CommToast.show(CalendarCreateActivity.this, getString(R.string.create_faile));
				}
				startActivity(new Intent(CalendarCreateActivity.this, CalendarActivity.class));
				finish();
			}
		}

	}

	/**
	 * Marks the viewed entry finished by its detail id.
	 */
	private class getFinishCalendar extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				s = HiCalendarManagerWs.finishCalendar(params[0]);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// An empty reply returns to the list, any other reply is shown as a toast while
				// the screen stays open, and null does nothing.
				if ("".equals(result)) {
					startActivity(new Intent(CalendarCreateActivity.this, CalendarActivity.class));
					finish();
				} else {
					CommToast.show(CalendarCreateActivity.this, result);
				}
			}
		}
	}

}

/*
 * Shows and edits the reminder settings of a calendar event, with two modes chosen in onCreate. If
 * the intent carries an "awokeSetupVO" object, the screen only displays it: the three channel
 * switches come from the "awokeConfig" string, the three time offsets come from the object, and no
 * tap handlers are attached to those rows. Otherwise the screen is in create mode. Taps flip the
 * channel flags, context menus set the minute fields, and the save button packs those fields into
 * a new HiAwokeSetup that is returned to the caller through setResult.
 */
package com.oa8000.android.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.HiAwokeSetup;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.SingleClickSync;

/**
 * 事件提醒
 */
public class CalendarRemindActivity extends BaseAct implements OnClickListener {

	// 系统消息
	private TextView sendSystemMessage;
	// 手机短信
	private TextView sendPhoneMessage;
	// 邮件
	private TextView sendEmail;
	// 事件开始前
	private TextView beforeTaskStart;
	// 事件结束前
	private TextView beforeTaskEnd;
	// 事件超时后
	private TextView afterTaskBeyond;

	// 提醒对象
	private HiAwokeSetup awoke;

	/**
	 * Holds one character per channel, and its first three positions are read in view mode:
	 * position 0 is system message, 1 is SMS and 2 is email, with "1" meaning on.
	 */
	private String awokeConfig;
	
	/**
	 * 是否启动系统消息
	 */
	private boolean flgSendSystemMessage = true;

	/**
	 * 是否启动手机短信
	 */
	private boolean flgSendPhoneMessage = true;

	/**
	 * 是否启动邮件
	 */
	private boolean flgSendEmail = true;

	/**
	 * Minutes before the event start, defaulting to 5 to match the five_minute label that init
	 * shows. Only onContextItemSelected changes it (group 0), and saving reads it.
	 */
	private int starMinut = 5;

	/**
	 * Minutes before the event end, defaulting to 5. Group 1 of the context menu changes it.
	 */
	private int endMinut = 5;

	/**
	 * Minutes after the event overruns, defaulting to 5. Context menu groups other than 0 and 1
	 * change it.
	 */
	private int beyondMinut = 5;
	
	/**
	 * 是否启动事件明细
	 */
	private boolean checkCalendar = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built only on a fresh start, or when the saved state has no "quit" entry.
		// Otherwise no content view is set and init is skipped.
		if (savedInstanceState == null
				|| savedInstanceState.getString("quit") == null) {
			
			setContentView(R.layout.calendar_remind);
			
			//获取提醒详细信息
			awoke = (HiAwokeSetup) getIntent().getSerializableExtra("awokeSetupVO");
			
			// This is read in both modes but used only when awoke is non-null.
			awokeConfig = getIntent().getStringExtra("awokeConfig");
			
			// A passed-in setup switches the screen to view mode. Without one, checkCalendar stays
			// false and init wires up the editing handlers.
			if(awoke != null){
				checkCalendar = true;
			}
			
			// This must run after setContentView and after checkCalendar is decided, because init
			// looks up views and branches on that flag.
			init();

		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		initLoadingView();
		initFooterView();
		// backLayout, backBtn, oaBtn and oaLayout are inherited from BaseAct and are used only
		// after the two init calls above.
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		TextView tvFirstNavi = (TextView) findViewById(R.id.tv_navigation_second);
		((TextView) findViewById(R.id.btn_nv_home)).setVisibility(View.GONE);
		
		ImageView deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setVisibility(View.VISIBLE);
		deskTop.setOnClickListener(this);
		
		oaBtn.setOnClickListener(this);
		// 系统消息
		sendSystemMessage = (TextView) findViewById(R.id.send_system_message);
		// 手机短信
		sendPhoneMessage = (TextView) findViewById(R.id.send_phone_message);
		// 邮件
		sendEmail = (TextView) findViewById(R.id.send_email);
		// 事件开始前
		beforeTaskStart = (TextView) findViewById(R.id.before_task_start);
		// 事件结束前
		beforeTaskEnd = (TextView) findViewById(R.id.before_task_end);
		// 事件超时后
		afterTaskBeyond = (TextView) findViewById(R.id.after_task_beyond);
		
		// View mode requires awokeConfig to be non-null with at least three characters, or
		// substring throws. For example, "101" shows system message on, SMS off and email on.
		if(checkCalendar){
			
			//如果系统消息设置为true
			if(awokeConfig.substring(0,1).equals("1")){
				sendSystemMessage.setBackgroundResource(R.drawable.calendar_on);
			}else{
				sendSystemMessage.setBackgroundResource(R.drawable.calendar_off);
			}
			
			//如果手机短信设置为true
			if(awokeConfig.substring(1,2).equals("1")){
				sendPhoneMessage.setBackgroundResource(R.drawable.calendar_on);
			}else{
				sendPhoneMessage.setBackgroundResource(R.drawable.calendar_off);
			}
				
			
			//如果邮件设置为true
			if(awokeConfig.substring(2,3).equals("1")){
				sendEmail.setBackgroundResource(R.drawable.calendar_on);
			}else{
				sendEmail.setBackgroundResource(R.drawable.calendar_off);
			}
			
			tvFirstNavi.setText(R.string.calendar_look_over);
			// getMinuteString maps only 5, 15, 30, 60 and 1440, so any other stored offset passes
			// null as the text.
			beforeTaskStart.setText(getMinuteString(awoke.getStartBeforeMins()));
			beforeTaskEnd.setText(getMinuteString(awoke.getEndBeforeMins()));
			afterTaskBeyond.setText(getMinuteString(awoke.getBeyondMins()));
			
		}
		// Create mode shows the save button and makes every row interactive.
		if(!checkCalendar){
			ImageView img = (ImageView) findViewById(R.id.footer_right2_imge);
			img.setVisibility(View.VISIBLE);
			tvFirstNavi.setText(R.string.calendar_new);
			// This strips the button's background so it shows as a plain "save" text label.
			oaBtn.setBackgroundDrawable(null);
			oaBtn.setVisibility(View.VISIBLE);
			oaBtn.setText(R.string.save);
			oaBtn.setOnClickListener(this);
			oaLayout.setOnClickListener(this);
			
			// These labels match the initial value 5 in starMinut, endMinut and beyondMinut, so
			// the screen and the saved values agree before any menu choice.
			beforeTaskStart.setText(R.string.five_minute);
			beforeTaskEnd.setText(R.string.five_minute);
			afterTaskBeyond.setText(R.string.five_minute);
			
			// Each channel flag starts true, so the first tap turns it off and shows calendar_off.
			// The next tap turns it back on.
			sendSystemMessage.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					
					if(flgSendSystemMessage){
						sendSystemMessage.setBackgroundResource(R.drawable.calendar_off);
						flgSendSystemMessage = false;
					}else{
						sendSystemMessage.setBackgroundResource(R.drawable.calendar_on);
						flgSendSystemMessage = true;
					}

				}
			});
	
			sendPhoneMessage.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {

					if(flgSendPhoneMessage){
						sendPhoneMessage.setBackgroundResource(R.drawable.calendar_off);
						flgSendPhoneMessage = false;
					}else{
						sendPhoneMessage.setBackgroundResource(R.drawable.calendar_on);
						flgSendPhoneMessage = true;
					}
				
				}
			});
			
			
			sendEmail.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
				
					if(flgSendEmail){
						sendEmail.setBackgroundResource(R.drawable.calendar_off);
						flgSendEmail = false;
					}else{
						sendEmail.setBackgroundResource(R.drawable.calendar_on);
						flgSendEmail = true;
					}
					
				}
			});
			
	
			// A tap opens the context menu built by the matching listener. That listener's group
			// id tells onContextItemSelected which row and which minute field to update.
			beforeTaskStart.setOnCreateContextMenuListener(onCreateContextMenuListener1);
			beforeTaskStart.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					
					v.showContextMenu();
					
				}
			});
			
			beforeTaskEnd.setOnCreateContextMenuListener(onCreateContextMenuListener2);
			beforeTaskEnd.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					
					v.showContextMenu();
					
				}
			});
			
			afterTaskBeyond.setOnCreateContextMenuListener(onCreateContextMenuListener3);
			afterTaskBeyond.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					
					v.showContextMenu();
					
				}
			});
		}
	}

	

	@Override
	protected void refresh() {
		super.refresh();
	}

	/**
	 * The activity is finished first, and then the base class runs its own back handling.
	 */
	public void doBack() {
		this.finish();
		super.doBack();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	public void onClick(View v) {
		// Taps that come too quickly after the previous one are ignored, so the save path cannot
		// build and return twice.
		if(!SingleClickSync.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.desktop:
				backHome();
				break;
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;
			// Saving replaces any awoke object with a new one built only from this screen's
			// fields.
			case R.id.footer_right2_layout:
			case R.id.footer_right2:
				
				awoke = new HiAwokeSetup();
				
				// All three stage flags are set true here, so each of the three blocks below
				// always runs.
				awoke.beforeFlg = true;
				awoke.endFlg = true;
				awoke.beyondFlg = true;
				
				awoke.sendByMsg = flgSendSystemMessage;
				awoke.sendBySms = flgSendPhoneMessage;
				awoke.sendByMail= flgSendEmail;
				
				// 事件开始前
				if (awoke.beforeFlg) {
					awoke.setStartBeforeMins(starMinut);
					awoke.setAwokeTypeStart(1);
					// The repeat settings are fixed at interval 5 and count 1 for every stage,
					// whatever the user chose.
					awoke.setRepeatIntervalStart(5);
					awoke.setRepeatCountStart(1);
				}
				// 事件结束前
				if (awoke.endFlg) {
					awoke.setEndBeforeMins(endMinut);
					awoke.setAwokeTypeEnd(1);
					awoke.setRepeatIntervalEnd(5);
					awoke.setRepeatCountEnd(1);
				}
				// 事件超时后
				if (awoke.beyondFlg) {
					awoke.setBeyondMins(beyondMinut);
					awoke.setAwokeTypeBeyond(1);
					awoke.setRepeatIntervalBeyond(5);
					awoke.setRepeatCountBeyond(1);
				}
				
				// The result goes back to the activity that started this one for a result, under
				// the key "awokeSetup", with RESULT_OK.
				Intent intent = new Intent(this,CalendarCreateActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putSerializable("awokeSetup",awoke);
				
				intent.putExtras(bundle);
				
				setResult(RESULT_OK,intent);
				
				finish();
				break;
			default:
				break;
			}
		}	
	}

	// 事件开始前
	private OnCreateContextMenuListener onCreateContextMenuListener1 = new OnCreateContextMenuListener() {

		// Item ids 0 to 4 stand for 5, 15, 30, 60 and 1440 minutes, decoded in
		// onContextItemSelected. Group 0 marks the start row.
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(R.string.before_task_start);
			menu.add(0, 0, 0, getString(R.string.five_minute));
			menu.add(0, 1, 0, getString(R.string.fifteen_minute));
			menu.add(0, 2, 0, getString(R.string.thirty_minute));
			menu.add(0, 3, 0, getString(R.string.one_hour));
			menu.add(0, 4, 0, getString(R.string.one_day));
		}
	};

	// 事件结束前
	private OnCreateContextMenuListener onCreateContextMenuListener2 = new OnCreateContextMenuListener() {

		// Group 1 marks the end row. Its item ids use the same 0 to 4 scale as the start menu.
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(R.string.before_task_end);
			menu.add(1, 0, 0, getString(R.string.five_minute));
			menu.add(1, 1, 0, getString(R.string.fifteen_minute));
			menu.add(1, 2, 0, getString(R.string.thirty_minute));
			menu.add(1, 3, 0, getString(R.string.one_hour));
			menu.add(1, 4, 0, getString(R.string.one_day));
		}
	};

	// 事件超时后
	private OnCreateContextMenuListener onCreateContextMenuListener3 = new OnCreateContextMenuListener() {

		// Group 2 marks the overrun row, which onContextItemSelected handles in its final else
		// branch.
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(R.string.after_task_beyond);
			menu.add(2, 0, 0, getString(R.string.five_minute));
			menu.add(2, 1, 0, getString(R.string.fifteen_minute));
			menu.add(2, 2, 0, getString(R.string.thirty_minute));
			menu.add(2, 3, 0, getString(R.string.one_hour));
			menu.add(2, 4, 0, getString(R.string.one_day));
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The group picks the row and the item id picks the value. For example, group 1 with item
		// 3 sets the end label to one_hour and endMinut to 60. Any group other than 0 or 1 updates
		// the overrun row.
		if (item.getGroupId() == 0) {
			switch (item.getItemId()) {
			case 0:
				beforeTaskStart.setText(R.string.five_minute);
				starMinut = 5;
				break;
			case 1:
				beforeTaskStart.setText(R.string.fifteen_minute);
				starMinut = 15;
				break;
			case 2:
				beforeTaskStart.setText(R.string.thirty_minute);
				starMinut = 30;
				break;
			case 3:
				beforeTaskStart.setText(R.string.one_hour);
				starMinut = 60;
				break;
			case 4:
				beforeTaskStart.setText(R.string.one_day);
				// One day is 24 × 60 = 1440 minutes.
				starMinut = 1440;
				break;
			default:
				break;
			}
		} else if (item.getGroupId() == 1) {
			switch (item.getItemId()) {
			case 0:
				beforeTaskEnd.setText(R.string.five_minute);
				endMinut = 5;
				break;
			case 1:
				beforeTaskEnd.setText(R.string.fifteen_minute);
				endMinut = 15;
				break;
			case 2:
				beforeTaskEnd.setText(R.string.thirty_minute);
				endMinut = 30;
				break;
			case 3:
				beforeTaskEnd.setText(R.string.one_hour);
				endMinut = 60;
				break;
			case 4:
				beforeTaskEnd.setText(R.string.one_day);
				endMinut = 1440;
				break;
			default:
				break;
			}
		} else {
			switch (item.getItemId()) {
			case 0:
				afterTaskBeyond.setText(R.string.five_minute);
				beyondMinut = 5;
				break;
			case 1:
				afterTaskBeyond.setText(R.string.fifteen_minute);
				beyondMinut = 15;
				break;
			case 2:
				afterTaskBeyond.setText(R.string.thirty_minute);
				beyondMinut = 30;
				break;
			case 3:
				afterTaskBeyond.setText(R.string.one_hour);
				beyondMinut = 60;
				break;
			case 4:
				afterTaskBeyond.setText(R.string.one_day);
				beyondMinut = 1440;
				break;
			default:
				break;
			}
		}

		// The return value comes from the superclass after the field is updated.
		return super.onContextItemSelected(item);
	}

	/**
	 * Reverses the menu scale, turning a minute count back into its label text. A value outside 5,
	 * 15, 30, 60 and 1440 matches no case and returns null.
	 */
	public String getMinuteString(int minute) {

		String result = null;
		switch (minute) {
		// 5分钟
		case 5:
			result = getString(R.string.five_minute);
			break;
		// 15分钟
		case 15:
			result = getString(R.string.fifteen_minute);
			break;
		// 30分钟
		case 30:
			result = getString(R.string.thirty_minute);
			break;
		// 60分钟
		case 60:
			result = getString(R.string.one_hour);
			break;
		// 24小时
		case 1440:
			result = getString(R.string.one_day);
			break;
		}

		return result;
	}
}

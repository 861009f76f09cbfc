/*
 * Shows one meeting's details, taken from a meeting object passed in the intent or fetched in the
 * background when a meeting id is passed. init binds the views and fills them at once if the
 * object is already present. The fetch task replaces mv and calls refreshData when it returns, and
 * refreshData hides the loading view and writes each field. A toggle shows or hides two extra
 * sections, and back navigation goes to the message list or the meeting main screen, depending on
 * fromMessage.
 */
package com.oa8000.android.ui.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiMeetingManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.MeetingVO;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.message.MessageShowList;

import java.util.List;

/**
 * 会议详情
 */
public class MeetingDetail extends BaseAct implements View.OnClickListener {

	private MeetingVO mv;
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvCompere;
	private TextView tvAttending;
	private TextView tvPlace;
	private TextView tvContent;
	private TextView meetingShowHiddenBtn;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private RelativeLayout messageAttachId;
	/**
	 * Records whether the two extra sections are visible; it starts false to match the GONE state
	 * set in init.
	 */
	private boolean showHiddenBtn = false;

	private String meetingId;
	private boolean fromMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getString("quit") != null) {
			return;
		}
		setContentView(R.layout.meeting_detail_view);

		// If both an object and an id are passed, refreshData runs first with the passed object
		// and runs again with the fetched data once the task finishes.
		mv = (MeetingVO) this.getIntent().getSerializableExtra("meetingV");
		fromMessage = getIntent().getBooleanExtra("fromMessage", false);
		if (getIntent().getStringExtra("meetingId") != null) {
			meetingId = getIntent().getStringExtra("meetingId");
			// The task is started before init, but its onPostExecute runs on the UI thread after
			// onCreate returns, so the views are bound by then.
			new MeetingUITask().execute(meetingId);
		}
		init();
	}

	/**
	 * 初始化界面控件
	 */
	private void init() {
		this.initFooterView();
		this.initLoadingView();

		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		TextView tv = (TextView) findViewById(R.id.tv_navigation_second);
		tv.setText(R.string.meeting_detail);
		ImageView deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setVisibility(View.VISIBLE);
		deskTop.setOnClickListener(this);
		TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.meeting_view_title);
		tvTime = (TextView) findViewById(R.id.message_view_time);
		tvPlace = (TextView) findViewById(R.id.meeting_view_place);
		tvCompere = (TextView) findViewById(R.id.meeting_compere);
		tvAttending = (TextView) findViewById(R.id.meeting_attending);
		tvContent = (TextView) findViewById(R.id.meeting_content);

		meetingShowHiddenBtn = (TextView) findViewById(R.id.meeting_show_hidden_btn);
		meetingShowHiddenBtn.setText(R.string.msg_show_detail);
		meetingShowHiddenBtn.setOnClickListener(this);

		layout3 = (RelativeLayout) findViewById(R.id.lativeLayout_3);
		layout3.setVisibility(View.GONE);
		layout4 = (RelativeLayout) findViewById(R.id.lativeLayout_4);
		layout4.setVisibility(View.GONE);

		messageAttachId = (RelativeLayout) findViewById(R.id.message_attach_id);

		// Without a passed object, the loading view stays visible until the fetch returns.
		if (mv != null) {
			refreshData();
		}
	}

	/**
	 * 为页面的各个元素赋值
	 */
	private void refreshData() {
		mRlLoading.setVisibility(View.GONE);
		tvTitle.setText(mv.getMeetingTopic());

		// 时间只显示到分钟
		String startTime = mv.getStartTime().substring(0, 16);
		String endTime = mv.getEndTime().substring(0, 16);
		tvTime.setText(startTime + " - " + endTime);

		tvPlace.setText(mv.getMeetingAddress());
		tvCompere.setText(mv.getCompere());
		// Adds a space after each semicolon, so "A;B" shows as "A; B" and the line can wrap.
		String s = mv.getUserList().replaceAll(";", "; ");
		tvAttending.setText(s);
		tvContent.setText(mv.getMeetingRemark());
		// 添加附件
		List<AttachFile> list = mv.getAttachments();
		if (list != null && !list.isEmpty()) {
			// Built only when there is at least one attachment; the download path uses the
			// category "Meeting" and this meeting's id.
			AttachListView attachListView = new AttachListView(this, list,
					false, true);
			attachListView.setDownloadPathData("Meeting", mv.getMeetingId());
		}
	}

	@Override
	protected void refresh() {
		super.refresh();
	};

	@Override
	protected void doBack() {
		// After starting the screen it returns to and finishing this one, the base doBack still
		// runs below.
		if (fromMessage) {
			Intent intent = new Intent(MeetingDetail.this, MessageShowList.class);
			startActivity(intent);
			this.finish();
		}else{
			startActivity(new Intent(this, MeetingMain.class));
			this.finish();
		}
		super.doBack();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nv_home:
				backHome();
				break;
			case R.id.desktop:
				backHome();
				break;
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;

			case R.id.meeting_show_hidden_btn:
                // Flips both sections and the button label together, so the flag, the label and
                // the visibility stay in step.
                if (!showHiddenBtn) {
                    layout3.setVisibility(View.VISIBLE);
                    layout4.setVisibility(View.VISIBLE);
                    meetingShowHiddenBtn.setText(R.string.msg_hidden);
                    showHiddenBtn = true;
                } else {
                    layout3.setVisibility(View.GONE);
                    layout4.setVisibility(View.GONE);
                    meetingShowHiddenBtn.setText(R.string.msg_show_detail);
                    showHiddenBtn = false;
                }
				break;
			default:
				break;
			}
	}

	/**
	 * 根据后台数据初始化界面
	 */
	private class MeetingUITask extends AsyncTask<String, String, MeetingVO> {

		@Override
		protected MeetingVO doInBackground(String... arg0) {

			MeetingVO mv = null;
            try {
                mv = HiMeetingManagerWs.getMeetingInfo(meetingId);
            } catch (OaSocketTimeoutException e) {
                // After a timeout mv stays null, so onPostExecute treats it the same as a missing
                // meeting.
                alertTimeout(e);
    		}
			return mv;
		}

		@Override
		protected void onPostExecute(MeetingVO result) {
			super.onPostExecute(result);
            // A null result, from a timeout or from no data, leaves the screen through doBack
            // instead of showing empty fields.
            if (result == null) {
                doBack();
            } else {
                mv = result;
                refreshData();
            }
		}
	}
    
}

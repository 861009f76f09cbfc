/*
 * Shows one diary entry read-only, reusing the create screen's layout with the save button hidden
 * and the text box disabled. The text and date come from the content and createDate extras. The
 * isOthers and checkOtherDiaryFlg extras are kept only to be passed back, so going back reopens
 * DailyListActivity in the same mode.
 */
package com.oa8000.android.ui.daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;

/***
 * 日记查看页面
 */



public class DailyWatchActivity extends BaseAct{
	private TextView calDate;
	private TextView title;
	private Button saveBtn;
	private ImageView deskTop;
	private EditText content;
	private boolean isOthers;
	private boolean checkOtherDiaryFlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_create);
		Intent intent = getIntent();
		// isOthers defaults to true and checkOtherDiaryFlg to false when the opener leaves them
		// out.
		isOthers = intent.getBooleanExtra("isOthers", true);
		checkOtherDiaryFlg = intent.getBooleanExtra("checkOtherDiaryFlg", false);
		saveBtn = (Button)findViewById(R.id.footer_right2);
		saveBtn.setVisibility(View.GONE);
		// backBtn is not declared in this class, so this assigns an inherited field.
		backBtn = (Button)findViewById(R.id.footer_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doBack();
			}
		});
		deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setVisibility(View.VISIBLE);
		deskTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backHome();
			}
		});
		content = (EditText)findViewById(R.id.daily_content_other);
		calDate = (TextView)findViewById(R.id.daily_date);
		title = (TextView) findViewById(R.id.tv_navigation_second);
		title.setText("日记查看");
		content.setText(intent.getStringExtra("content"));
		content.setEnabled(false);
		// An empty hint keeps the create screen's prompt from showing when the entry has no text.
		content.setHint("");
		calDate.setText(intent.getStringExtra("createDate"));
	}
/***
 * 重写父类的返回方法*/
	@Override
	protected void doBack() {
		Intent intent = new Intent(this, DailyListActivity.class);
		intent.putExtra("isOthers", isOthers);
		intent.putExtra("checkOtherDiaryFlg", checkOtherDiaryFlg);
		startActivity(intent);
		finish();
		super.doBack();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling so the list is reopened in its previous mode.
		doBack();
	}
}

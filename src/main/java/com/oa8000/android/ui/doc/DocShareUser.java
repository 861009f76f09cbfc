/*
 * Lists the contacts who share folders with the current user, fetched in the background through
 * HiFileManagerWs. Tapping a contact opens DocShareDocAct with that contact and the incoming
 * mCategory value, then finishes this screen; back returns to DocCategory the same way. refresh()
 * reruns the fetch, and each successful fetch replaces both items and the adapter.
 */
package com.oa8000.android.ui.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CategoryItemShareUser;

import java.util.ArrayList;
import java.util.List;

public class DocShareUser extends BaseAct implements View.OnClickListener {
	private CategoryItemShareUser adapter;
	private ListView lvContant;
	/**
	 * Backing list for item clicks. Click positions index into it, so it is replaced together with
	 * the adapter.
	 */
	private List<Contact> items;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null || savedInstanceState.getString("quit") == null){
			this.setContentView(R.layout.doc_share_user);
			init();
	
		}
	}
	
	private void init(){
		this.initFooterView();
		this.initLoadingView();
		this.backLayout.setOnClickListener(this);
		this.backBtn.setOnClickListener(this);
		TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
		tvSecondNav.setText(R.string.shared_person_for_me);
		ImageView desk = (ImageView) this.findViewById(R.id.desktop);
		desk.setVisibility(View.VISIBLE);
		desk.setOnClickListener(this);
		TextView btnHome = (TextView) this.findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);
		lvContant = (ListView) findViewById(R.id.list_share_use);
		// The fetch starts before the click listener is set and completes later on the UI thread.
		refreshData();
		lvContant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(DocShareUser.this, DocShareDocAct.class);
				// The cast selects the Parcelable overload of putExtra. DocShareDocAct reads the
				// contact back with getParcelableExtra under the same key.
				i.putExtra("share_contact", (Parcelable) items.get(position));
				// mCategory is relayed unchanged (0 if absent) so that the back chain can hand it
				// back to DocCategory.
				i.putExtra("mCategory", getIntent().getIntExtra("mCategory", 0));
				startActivity(i);
				finish();
			}
		});
	}
	
	private void refreshData(){
		// Each completed refresh installs a new list. The old adapter keeps showing the old list
		// until the task installs a new adapter.
		if (this.items == null) {
			this.items = new ArrayList<Contact>();
		}
		new ShortUITask().execute();
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		this.refreshData();
	}
	@Override
	protected void doBack(){
		Intent i = new Intent(this,DocCategory.class);
		i.putExtra("mCategory", getIntent().getIntExtra("mCategory", 0));
		startActivity(i);
		finish();
		super.doBack();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_left_layout:
		case R.id.footer_left:
			doBack();
			break;
		case R.id.btn_nv_home:
			backHome();
			break;
		case R.id.desktop:
			backHome();
			break;
		}
	}

	/**
	 * 查找共享人员
	 */
	public class ShortUITask extends AsyncTask<String, Void, List<Contact>> {
		@Override
		protected List<Contact> doInBackground(String... params) {
			List<Contact> list = null;
			try {
				list = HiFileManagerWs.getShareFolderUserAry();
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<Contact> result) {
			super.onPostExecute(result);
			// On failure only the loading view is hidden; the previous list and adapter stay.
			if (result == null) {
				mRlLoading.setVisibility(View.GONE);
			} else {
				// The result is copied so that items is a list owned here, and a new adapter is
				// then bound to it.
				items = new ArrayList<Contact>(result);
				adapter = new CategoryItemShareUser(DocShareUser.this, items);
				lvContant.setAdapter(adapter);
				mRlLoading.setVisibility(View.GONE);
			}
		}
	}
}

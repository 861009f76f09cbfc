/*
 * Picker screen listing the add-tag methods from the trace_jq_method array. Tapping a row returns
 * its position under TraceAddTag.JQ_METHOD with RESULT_OK and closes the screen. TraceAddTag uses
 * that position to index its own trace_jq_method_s array, so the two arrays match by position.
 * Going back finishes without a result.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.SingleClickSync;

import java.util.ArrayList;
import java.util.List;

public class TraceAddTagMethodSel extends BaseAct implements View.OnClickListener {

	private ListView mLvBranchSteps;
	private List<String> mJqMethods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are only built when there is no saved state or no "quit" string.
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.trace_add_tag_method_sel);
			initNavigation();
			init();
		}

	}

	private void init() {

		mLvBranchSteps = (ListView) findViewById(R.id.lv_approvers);

		// Copies the labels into a list so the adapter can serve them by position.
		mJqMethods = new ArrayList<String>();
		String[] temp = getResources().getStringArray(R.array.trace_jq_method);
		int count = temp.length;
		for (int i = 0; i < count; i++) {
			mJqMethods.add(temp[i]);
		}
		mLvBranchSteps.setAdapter(new MyAdapter());
		mLvBranchSteps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row position equals the index in trace_jq_method.
				returnSelectedList(position);
			}

		});
	}

	private void initNavigation() {
		initFooterView();
		((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.trace_add_method);
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	/**
	 * Finishing without setResult gives the caller no data, which TraceAddTag ignores.
	 */
	@Override
	protected void doBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back always goes through doBack alone.
		doBack();
	}

	public void onClick(View v) {
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		public int getCount() {
			return mJqMethods.size();
		}

		public Object getItem(int position) {
			return mJqMethods.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse their ViewHolder through the view tag instead of calling
		 * findViewById again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(TraceAddTagMethodSel.this, R.layout.trace_add_tag_method_item, null);
				vh.txtName = ((TextView) convertView.findViewById(R.id.txt_name));
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.txtName.setText(mJqMethods.get(position));
			return convertView;

		}

		private class ViewHolder {
			TextView txtName;
		}
	}

	/**
	 * 返回选中的加签方式
	 */
	private void returnSelectedList(int position) {
		Bundle bundle = new Bundle();
		// Only the position is returned; the caller turns it back into a label.
		bundle.putInt(TraceAddTag.JQ_METHOD, position);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}

/*
 * Lets the user pick one trace node from a list passed in by the caller and hands the chosen index
 * back as an activity result. init reads the node list from the "mNodes" parcelable extra and
 * binds MyAdapter, which shows each node's action title. A tap finishes with RESULT_OK and the
 * tapped position under "traceNode".
 */
package com.oa8000.android.ui.trace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TraceNode;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.SingleClickSync;

import java.util.List;

/**
 * 流程节点选择
 */
public class TraceNodeSel extends BaseAct implements View.OnClickListener {

	//点选的流程节点列表
	private List<TraceNode> nodeList;

	// 分支列表
	private ListView mLvBranchSteps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.trace_add_tag_method_sel);
			initNavigation();
			init();
		}
	}

	/**
	 * 流程节点选择初始化
	 */
	private void init() {
		mLvBranchSteps = (ListView) findViewById(R.id.lv_approvers);
		// nodeList is read before the adapter is created, since getCount and getView index
		// straight into it.
		nodeList = getIntent().getParcelableArrayListExtra("mNodes");
		mLvBranchSteps.setAdapter(new MyAdapter());
		mLvBranchSteps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点取流程节点
				returnSelectedList(position);
			}
		});
	}

	/**
	 * 流程节点选择画面标题初始化
	 */
	private void initNavigation() {
		initFooterView();
		TextView tvFirstNavi = (TextView) findViewById(R.id.tv_navigation_second);
		tvFirstNavi.setText(R.string.trace_add_method);
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void doBack() {
		// Finishing without setResult gives the caller RESULT_CANCELED and no "traceNode" extra.
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.footer_left_layout:
				case R.id.footer_left:
					doBack();
					break;
				default:
					break;
			}
		}
	}

	// 返回上一画面并且传递值
	private void returnSelectedList(int position) {
		// 设置返回已选择的部件列表信息
		Bundle bundle = new Bundle();
		//处理节点位置
		bundle.putInt("traceNode", position);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return nodeList.size();
		}

		public Object getItem(int position) {

			return nodeList.get(position);
		}

		public long getItemId(int position) {

			// Rows have no ids of their own, so the position doubles as the id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled row keeps its ViewHolder in the tag, so only new rows are inflated and
			// searched for txt_name.
			if (convertView == null) {
				vh = new ViewHolder();
				//导入布局
				convertView = View.inflate(TraceNodeSel.this, R.layout.trace_add_tag_method_item, null);
				//获取控件
				vh.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				//设置标记
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			//设置数据
			vh.txtName.setText(nodeList.get(position).getActionTitle());
			return convertView;
		}

		private class ViewHolder {
			TextView txtName;
		}
	}
}

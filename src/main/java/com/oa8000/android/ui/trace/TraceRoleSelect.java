/*
 * Lists the roles of a TraceFreeStep passed in the intent under "param" and lets the user pick one
 * for a multi-role branch. Tapping a row asks for confirmation. On OK the choice goes to a static
 * TraceRoleSelectInterface if one is set; otherwise chooseOk sends the role id to
 * HiTraceManagerWs.actSelectRoleBtn in a background task and returns to TraceShowList on success.
 * The same static callback decides back navigation: without it the user goes to TraceWait with the
 * step, with it the screen just closes. Being static, the callback stays set across instances
 * until setTraceRoleSelectInterface is called again.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.model.TraceUserRole;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.List;

/**
 * 项目名称：oa8000-android
 * 类描述：多角色分支执行选择
 */
public class TraceRoleSelect extends BaseAct implements View.OnClickListener {
	/**
	 * Shared by every instance of this screen; both onOk and doBack branch on whether it is null.
	 */
	private static TraceRoleSelectInterface myInterface;
	private TraceFreeStep mParam;
	private ListView mLvBranchSteps;
	private List<TraceUserRole> roleList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and data are set up only when the saved state has no "quit" string; otherwise the
		// activity has no content and mParam stays null.
		if(null == savedInstanceState || null == savedInstanceState.getString("quit")) {
			setContentView(R.layout.trace_role_select);
			mParam = (TraceFreeStep) getIntent().getSerializableExtra("param");
			roleList = mParam.getRoleList();
		    init();
		}
	}
	
	private void init() {
        initNavigation();
        mLvBranchSteps = (ListView) findViewById(R.id.lv_approvers);
        mLvBranchSteps.setAdapter(new MyAdapter(roleList));
        mLvBranchSteps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            	// position is copied into a final local so the anonymous onOk can read it after
            	// the dialog is confirmed.
            	final int index = position;
                new PromptOkCancel(TraceRoleSelect.this) {
                    @Override
                    protected void onOk() {
                    	// The callback is checked when OK is pressed, not when the row was tapped,
                    	// so a callback set in between still applies.
                    	if (myInterface != null) {
                            //接口流程处理
                    		myInterface.executeTraceRoleSelect(roleList.get(index).getRoleId(), TraceRoleSelect.this);
                        } else {
                            //普通流程处理
                        	chooseOk(roleList.get(index));
                        }
                    }
                }.show(R.string.select_user_role, getResources().getString(R.string.you_have_choosed_is) + roleList.get(position).getRoleName());
            }
        });
    }
	
	private void initNavigation() {
        initFooterView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.select_user_role);
	}
	
	/**
	 * Callers set this before starting the screen to take over role handling; passing null
	 * restores the normal flow.
	 */
	public static void setTraceRoleSelectInterface(TraceRoleSelectInterface traceRoleSelectInterface) {
		myInterface = traceRoleSelectInterface;
	}

	private void backToApproveListAct() {
        Intent intent = new Intent(TraceRoleSelect.this, TraceShowList.class);
        startActivity(intent);
        finish();
    }
	
	/**
	 * Runs actSelectRoleBtn off the UI thread behind a spinner; a socket timeout is reported
	 * through alertTimeout and yields a null result.
	 */
	private void chooseOk(final TraceUserRole step) {
        new SpinnerProgressTask<Void, TraceResult>(TraceRoleSelect.this, R.string.wait, R.string.wait) {

            @Override
            protected TraceResult doInBackground(Void... params) {
                TraceResult result = null;
                try {
                    result = HiTraceManagerWs.actSelectRoleBtn(mParam,step.getRoleId());
                } catch (OaSocketTimeoutException e) {
                    alertTimeout(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(TraceResult result) {
                super.onPostExecute(result);
                // Null means the call failed or timed out; otherwise the server's message is
                // shown, and only a result without the error flag moves on to TraceShowList.
                if(null == result) {
                    CommToast.show(TraceRoleSelect.this, R.string.operation_failure);
                }else {
                    CommToast.show(TraceRoleSelect.this, result.getResultInfo());
                    if (!result.isErrorFlag()) {
                    	backToApproveListAct();
                    }
                }
            }
        }.execute();
    }

	@Override
	protected void doBack() {
		// In the normal flow the user returns to TraceWait with the trace instance id in a nested
		// "bundle" extra and the full step under "param".
		if (myInterface == null) {//普通流程处理
			Intent intent = new Intent(TraceRoleSelect.this, TraceWait.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("traceInstanceIndexId", mParam.getId());
			intent.putExtra("bundle", bundle1);
			intent.putExtra("param", mParam);
			startActivity(intent);
			finish();
			super.doBack();
		}else {//接口流程处理
			finish();
		}
	}

	/**
	 * Hardware back goes through the same routing as the footer back button.
	 */
	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	public void onClick(View v) {
		// Clicks flagged by isFastDoubleClick are ignored; only the two footer-left ids lead
		// anywhere.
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

    /**
     * Shows each role's name next to a right arrow image, reusing rows through a ViewHolder stored
     * in the view tag.
     */
    private class MyAdapter extends BaseAdapter {

        private List<TraceUserRole> mData;

        public MyAdapter(List<TraceUserRole> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(TraceRoleSelect.this, R.layout.trace_role_select_item, null);
                vh.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(vh);
                // The arrow is made visible only when a row is first inflated; recycled rows keep
                // that setting.
                ImageView ivShow = (ImageView) convertView.findViewById(R.id.right_img);
                ivShow.setVisibility(View.VISIBLE);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.txtName.setText(mData.get(position).getRoleName());
            return convertView;
        }

        private class ViewHolder {
            TextView txtName;
        }
    }
    
    /**
     * Lets another screen receive the chosen role id together with this activity, so it can finish
     * or reuse it.
     */
    public interface TraceRoleSelectInterface {
    	void executeTraceRoleSelect(String roleId, TraceRoleSelect aty);
	}
}

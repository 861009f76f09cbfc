/*
 * Picker screen that shows the TraceStep list passed in the "listData" extra and returns the
 * confirmed choice to the caller. Tapping a row asks for confirmation, and on OK the screen
 * finishes with RESULT_OK and the step under "traceStep". The footer back button and hardware back
 * also finish with RESULT_OK but with an intent lacking that extra, so callers must check for it.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TraceStep;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.TraceStepForMessageAdapter;

import java.util.List;

/**
 * 项目名称：oa8000-android
 */
public class TraceStepForMessage extends BaseAct implements View.OnClickListener{
    private ListView listView;
    private List<TraceStep> listData;
    private TraceStepForMessageAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null == savedInstanceState || null == savedInstanceState.getString("quit")) {
        	setContentView(R.layout.trace_path);
        	// The extra is cast unchecked to a list; the adapter and the click handler both read
        	// this same list.
        	listData = (List<TraceStep>) this.getIntent().getSerializableExtra("listData");
            init();
        }
    }

    private void init() {
        initLoadingView();
        initFooterView();

        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.trace_step_select);
        ((TextView) findViewById(R.id.btn_nv_home)).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.lv_trace_path);
        //listview item位置的监听处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped step is captured as final so the confirmation's onOk can return it
				// after the dialog closes.
				final TraceStep traceStep = listData.get(position);
				new PromptOkCancel(TraceStepForMessage.this) {

					@Override
					protected void onOk() {
						//普通办理发送消息，选择提交的流程节点
						Intent intent = new Intent();
						// The whole step travels back in the result intent, so TraceStep must stay
						// serializable for this to work.
						intent.putExtra("traceStep", traceStep);
						setResult(RESULT_OK, intent);
						finish();
					}
				}.show(R.string.prompt, String.format(getString(R.string.prompt_select), traceStep.getPathTitle()));
			}
		});

        adapter = new TraceStepForMessageAdapter(this,listData);
        listView.setAdapter(adapter) ;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void doBack() {
        // Back still reports RESULT_OK, so a caller can tell a cancel apart only by the missing
        // "traceStep" extra.
        Intent intent = new Intent();
		setResult(RESULT_OK, intent);
        finish();
        super.doBack();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    public void onClick(View v) {
        if (!SingleClickSync.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.footer_left_layout:
                case R.id.footer_left:
                    doBack();
                    break;
                // The home button is hidden in init, but if it were shown it would act like back.
                case R.id.btn_nv_home:
                    doBack();
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Shows a paged list of pending meetings with pull-to-refresh and load-more on scroll.
 * MeetingUITask fetches page mPageNumber in the background and merges it into items, which
 * MeetingAdapter renders; mPageNumber advances only after a full page of ten rows. The scroll
 * listener fetches the next page through refresh() when the last row comes into view, while a
 * pull-down clears items and restarts from page one. The footer shows a progress bar until the
 * last page, then a completion count. Tapping a row opens MeetingDetail and finishes this screen.
 */
package com.oa8000.android.ui.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiMeetingManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.MeetingVO;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.MeetingAdapter;
import com.oa8000.android.util.PullToRefreshListView;
import com.oa8000.android.util.SingleClickSync;

import java.util.ArrayList;
import java.util.List;

public class MeetingMain extends BaseAct implements View.OnClickListener{

	private List<MeetingVO> items = new ArrayList<MeetingVO>();

	//当前页码（每页10条）
	private int mPageNumber = 1;
	
	//一共多少页
	private int mDataPages = 0;
	
	 //ListView 的加载中footer  
    private LinearLayout mLoadingLayout;
    // 滚动监听记录的底部位置，下拉刷新时清除
    private int lastSavedFirst = -1;
    private int lastSavedVisible = -1;
	
    //adapter
    private MeetingAdapter adapter;
    
    private ProgressBar mLoadingPrg;
    
    private TextView mLoadingTip;
    
    private PullToRefreshListView mLv;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup and the first fetch are skipped when the saved state carries a "quit" string,
        // leaving the screen without content.
        if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {

			setContentView(R.layout.meeting_main);
			initLoadingView();
			init();
			
		new MeetingUITask().execute();
        }
    }
    
	/**
     * 初始化方法
     */
    private void init(){
    	initFooterView();
    	backLayout.setOnClickListener(this);
    	backBtn.setOnClickListener(this);
    	TextView tvSecond = (TextView) findViewById(R.id.tv_navigation_second);
    	tvSecond.setText(R.string.meeting);
    	
    	//返回首页
    	 ImageView btnHome = null;
    	 btnHome = (ImageView) findViewById(R.id.desktop);
				btnHome.setVisibility(View.VISIBLE);
				//返回按钮事件点击
             btnHome.setOnClickListener(this);
             
         //返回首页
       	 TextView btnOneHome = (TextView) findViewById(R.id.btn_nv_home);
       	btnOneHome.setOnClickListener(this);
       	
      //创建下拉刷新的lv_main
    	mLoadingLayout = (LinearLayout) View.inflate(this, R.layout.list_footer_view, null);
    	mLoadingTip = (TextView) mLoadingLayout.findViewById(R.id.txt_footer_loading);
    	mLoadingPrg = (ProgressBar) mLoadingLayout.findViewById(R.id.prg_footer_progress);
    	mLv = (PullToRefreshListView) findViewById(R.id.list_info_meeting);
        mLv.addFooterView(mLoadingLayout);
        mLv.setClickable(false);
        
        mLv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			
			public void onRefresh() {
				items.clear();
				adapter.notifyDataSetChanged();
				// The footer holds the progress bar and the tip; fewer than two children means
				// onPostExecute removed the bar after the last page, so it is put back at the
				// front before reloading.
				if (mLoadingLayout.getChildCount() < 2) {
					mLoadingLayout.addView(mLoadingPrg, 0);
					mLoadingTip.setText(R.string.loading);
				}
				//从第一页重新加载
				mPageNumber = 1;
				// Clearing the markers lets the scroll check fire again at the same positions once
				// the list is rebuilt.
				lastSavedFirst = -1;
				lastSavedVisible = -1;
				new MeetingUITask().execute();
				// The footer stays hidden until the first page arrives; onPostExecute makes it
				// visible again.
				mLoadingLayout.setVisibility(View.INVISIBLE);
			}
		});
        
        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            /**
             * firstVisibleItem开始的元素角标 visibleItemCount当前界面可显示的元素个数
             * totalItemCount总element个数
             * 也可以看成是index 为0
             */
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                //解决onScroll事件多次被调用问题
                if (visibleItemCount >= totalItemCount) {
                    return;
                }
                /**
                 * 滑动结束listview最底部左右可见的index，理论上来说此时应该是当前总数减1（理论上）
                 */
                if (firstVisibleItem+visibleItemCount==totalItemCount) {
                	// A bottom position reached with fewer visible rows than last time only
                	// updates the markers, without loading.
                	if(firstVisibleItem>lastSavedFirst&&visibleItemCount<lastSavedVisible){
                		lastSavedFirst = firstVisibleItem;
                		lastSavedVisible = visibleItemCount;
                		}else{
	                    // Loading happens once per new bottom position; after a full first page
	                    // mPageNumber is 2, so with mDataPages 3 pages 2 and 3 can load, and it
	                    // stops once a full page 3 moves mPageNumber to 4.
	                    if (firstVisibleItem != lastSavedFirst) {
	                        lastSavedFirst = firstVisibleItem;
	                        lastSavedVisible = visibleItemCount;
	                        if (mPageNumber!=1 && mPageNumber<= mDataPages) {
	                        	refresh();
	                        	}
	                    	}
                	}
                }
            }

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
        });
        
       
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions are shifted by one against items: position 0 is ignored, position
				// n opens items[n-1], and positions past items.size(), such as the footer, are
				// ignored.
				if(position>items.size()){
					return;
				}else{
					if(position!=0 && items.size()!=0){
						MeetingVO mv = items.get(position-1);
						Bundle bundle=new Bundle();
						bundle.putSerializable("meetingV", mv);
						Intent it = new Intent(MeetingMain.this,MeetingDetail.class);
						it.putExtras(bundle);
						startActivity(it);
						finish();
					}
				}
			}
		});
        
        // The adapter is given this same list, so changes to items appear after
        // notifyDataSetChanged.
        adapter = new MeetingAdapter(MeetingMain.this,items);
        mLv.setAdapter(adapter);
    }
    
    /**
	 * 左侧刷新btn点击事件
	 */
	@Override
	protected void refresh() {
		// Also the load-more path from the scroll listener; after the base behaviour it fetches
		// the current mPageNumber.
		super.refresh();
		new MeetingUITask().execute();
		
	}
    
	/**
	 * 左侧go back事件
	 */
	@Override
	protected void doBack() {
		// App.DATA_TOTAL_SIZE is a shared static that onPostExecute copies into mDataPages as the
		// page count; it is zeroed when leaving.
		App.DATA_TOTAL_SIZE = 0;
		backHome();
	}
	
	/**
	 * 物理back事件
	 */
	public void onBackPressed() {
		doBack();
	};

	@Override
	public void onClick(View v) {
		// Taps that the double-click guard flags as too fast are ignored.
		if (!SingleClickSync.isFastDoubleClick()) {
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

			default:
				break;
			}
		}
	}
    
	/**
	 * 分页加载待开会议列表
	 */
	private class MeetingUITask extends AsyncTask<Void,Void,List<MeetingVO>>{
		@Override
		protected List<MeetingVO> doInBackground(Void... params) {
			List<MeetingVO> meetingVOList = null;
			try {
				// On a timeout alertTimeout is called and null is returned, which onPostExecute
				// handles like an empty page.
				meetingVOList = HiMeetingManagerWs.getWaitMeetingList(""+mPageNumber);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return meetingVOList;
		}
		
		@Override
		protected void onPostExecute(List<MeetingVO> result) {
			super.onPostExecute(result);
			mRlLoading.setVisibility(View.GONE);
			//总的页数
			mDataPages=App.DATA_TOTAL_SIZE;
			if (result != null&& result.size() != 0) {
				//第一页时
				 if (mPageNumber == 1) {
						items.addAll(result);
				 }
				// When items already holds exactly the rows expected through this page, the fetch
				// is a repeat and nothing changes, not even mPageNumber.
				if ((mPageNumber!=1) && (((mPageNumber-1)*10)+result.size())==items.size()){}
				else{//lv中数据不是最新的
					// Only the missing tail of result is merged: with mPageNumber 2, ten rows
					// returned and ten held, expectedSize is 20 and the loop starts at
					// 10-(20-10)=0, adding each row whose meetingId is not yet present. On page
					// one items was just filled, so the loop starts at result.size() and adds
					// nothing.
					int expectedSize=((mPageNumber-1)*10)+result.size();
					int currentSize=items.size();
					for(int i=result.size()-(expectedSize-currentSize);i<result.size();i++){
							if(!checkList(result.get(i).getMeetingId())){
								items.add(result.get(i));
							}
						}
					// On the last page the progress bar is removed and the tip shows the total row
					// count.
					if(mPageNumber == mDataPages){
							mLoadingLayout.removeView(mLoadingPrg);
							mLoadingTip.setText(String.format(getString(R.string.loading_completed), items.size()));
						}
					// A page of ten or more rows counts as full, so the next fetch asks for the
					// following page; a short page keeps the number.
					if(result.size()>9){
										mPageNumber+=1;
									}
					adapter.notifyDataSetChanged();
					mLoadingLayout.setVisibility(View.VISIBLE);
					mLv.onRefreshComplete(mPageNumber);
				}
				
			}else{
					// A null or empty result ends loading: the bar goes and the tip shows the
					// current count.
					mLoadingLayout.removeView(mLoadingPrg);
					mLoadingTip.setText(String.format(getString(R.string.loading_completed), items.size()));
					mLoadingLayout.setVisibility(View.VISIBLE);
					mLv.onRefreshComplete(mPageNumber);
					return;
			}
		}
	}
	
	public boolean checkList(String meetingId){
		boolean flag = false;
		// Scans from the last row back; returns true on the first equal meetingId and false for an
		// empty list.
		for(int i=items.size()-1;i>=0;i--){
			if(items.get(i).getMeetingId().equals(meetingId)){
				flag = true;
				break;
			}
		}
		return flag;
	}
}

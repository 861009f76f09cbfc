/*
 * Renders task progress feedback rows: person, time, content text drawn over notebook-style lines,
 * and a list of downloadable attachments. The line backgrounds and the attachment rows are each
 * built once per position and kept in itemCountMap and attachMap. Later getView calls move these
 * cached views into whichever recycled row now shows that position. The line backgrounds need the
 * laid-out line count of the content, so MyListItemCountTask builds them on the main thread after
 * getView returns, checking a position tag to skip rows that were recycled in the meantime.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.TaskFeedBackModuleVO;
import com.oa8000.android.ui.task.TaskFeedBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 进度反馈通用适配器 <p>TaskFeedBackListAdapter</p>
 */
public class TaskFeedBackListAdapter extends BaseAdapter {
	private List<TaskFeedBackModuleVO> listData;
	private Context mContext;
	private TaskFeedBackActivity feedBackActivity;

	/**
	 * 按position缓存每项的行背景和附件布局，
	 * 在调用notifyDataSetChanged()方法后重新加入到列表项中。
	 */
	private HashMap<Integer, List<ImageView>> itemCountMap = new HashMap<Integer, List<ImageView>>();
	
	private HashMap<Integer, List<LinearLayout>> attachMap = new HashMap<Integer, List<LinearLayout>>();
	
	public TaskFeedBackListAdapter(Context mContext, TaskFeedBackActivity feedBackActivity,
			List<TaskFeedBackModuleVO> listData) {
		this.mContext = mContext;
		this.listData = listData;
		this.feedBackActivity = feedBackActivity;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskFeedBackViewHolder taskFeedBackViewHolder;
		if(convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.task_feedback_list_item, null);
			taskFeedBackViewHolder = new TaskFeedBackViewHolder();
			taskFeedBackViewHolder.taskFeedbackPerson = (TextView) convertView
					.findViewById(R.id.task_feedback_person);
			taskFeedBackViewHolder.taskFeedbackTime = (TextView) convertView
					.findViewById(R.id.task_feedback_time);
			taskFeedBackViewHolder.taskFeedbackContent = (TextView) convertView
					.findViewById(R.id.task_feedback_content);
			taskFeedBackViewHolder.taskFeedbackContentLayout = (RelativeLayout) convertView
					.findViewById(R.id.task_feedback_content_layout2);
			taskFeedBackViewHolder.taskFeedbackAttachmentLayout = (RelativeLayout) convertView
					.findViewById(R.id.task_feedback_attachment_layout);
			taskFeedBackViewHolder.taskAttach = (LinearLayout) convertView
					.findViewById(R.id.task_attach_id);
			taskFeedBackViewHolder.taskFeedbackContentLine = (RelativeLayout) convertView
					.findViewById(R.id.task_feedback_content_line);
			convertView.setTag(taskFeedBackViewHolder);
		}
		else
		{
			taskFeedBackViewHolder = (TaskFeedBackViewHolder) convertView.getTag();
		}
		
		// A recycled row may come from an entry with attachments, so both attachment containers
		// start hidden and are shown again below only when this entry has files.
		taskFeedBackViewHolder.taskFeedbackAttachmentLayout.setVisibility(View.GONE);
		taskFeedBackViewHolder.taskAttach.setVisibility(View.GONE);
		// Records which position this row currently shows, for the deferred line-count task.
		taskFeedBackViewHolder.taskFeedbackContentLine.setTag(position);
		
		TaskFeedBackModuleVO taskFeedBackModuleVO = listData.get(position);
		taskFeedBackViewHolder.taskFeedbackPerson.setText(taskFeedBackModuleVO.getFeedbackUser());
		taskFeedBackViewHolder.taskFeedbackTime.setText(taskFeedBackModuleVO.getFeedbackTime());
		
		
		if(taskFeedBackModuleVO.getContent().equals(""))
		{
			// Empty content shows a placeholder and clears any line backgrounds left in the row by
			// its previous position.
			taskFeedBackViewHolder.taskFeedbackContent.setText("无");
			taskFeedBackViewHolder.taskFeedbackContentLine.removeAllViews();
		}
		else
		{
			taskFeedBackViewHolder.taskFeedbackContent.setText(taskFeedBackModuleVO.getContent());
			// There are no cached lines for this position yet, so MyListItemCountTask measures
			// them later.
			if(itemCountMap.get(position) == null)
			{
				//异步计算行数以后在数背景绘制在list Item中
				MyListItemCountTask myTask = new MyListItemCountTask();
				myTask.content = taskFeedBackViewHolder.taskFeedbackContent;
				myTask.taskFeedbackContentLine = taskFeedBackViewHolder.taskFeedbackContentLine;
				myTask.position = position;
				myTask.execute();
			}
			else
			{
				taskFeedBackViewHolder.taskFeedbackContentLine.removeAllViews();
				List<ImageView> listImageView = itemCountMap.get(position);
				for(int i = 0; i < listImageView.size(); i++)
				{
					ImageView imageView = listImageView.get(i);
					// A view can have only one parent, so each cached line image is detached from
					// the row that held it before it is added here. The cast matches the
					// RelativeLayout line containers the images are added to.
					ViewParent lastParent = imageView.getParent();
					if(lastParent != null)
					{
						RelativeLayout imageParent = (RelativeLayout)lastParent;
						imageParent.removeView(imageView);
					}
					taskFeedBackViewHolder.taskFeedbackContentLine.addView(imageView);
				}
			}
		}
		List<AttachFile> list = taskFeedBackModuleVO.getListAttach();
		if(list != null && list.size() > 0)
		{
			taskFeedBackViewHolder.taskFeedbackAttachmentLayout.setVisibility(View.VISIBLE);
			taskFeedBackViewHolder.taskAttach.setVisibility(View.VISIBLE);
			// Removes the attachment rows left by the previous occupant of this row before this
			// position's rows are added.
			taskFeedBackViewHolder.taskAttach.removeAllViews();
			
			if (attachMap.get(position) == null) {
				//缓存用
				List<LinearLayout> layoutList = new ArrayList<LinearLayout>();
				// The list goes into the cache before the loop, and each inflated row is appended
				// as it is built, so the cache holds rows in attachment order.
				attachMap.put(position, layoutList);

				for (int i = 0; i < list.size(); i++) {
					AttachFile attachFile = list.get(i);
					LinearLayout attachTemplate = (LinearLayout) View.inflate(mContext,
							R.layout.task_feedback_list_attach_item, null);
					ImageView imageView = (ImageView) attachTemplate
							.findViewById(R.id.item1_image);
					imageView.setImageResource(Util
							.getSmallImageByFileName(attachFile.getFileName()));
					imageView.setTag(position);
					TextView tv = (TextView) attachTemplate.findViewById(R.id.item1);
					tv.setText(attachFile.getFileName());
					
					TextView tv1 = (TextView) attachTemplate
							.findViewById(R.id.item1_size);
					tv1.setText(attachFile.getSize());
					
					ImageView imageLine = (ImageView) attachTemplate.findViewById(R.id.image_line);
					// The separator is hidden for the last attachment only; with three files, the
					// third has no line below it.
					if(i == list.size()-1){
						imageLine.setVisibility(View.GONE);
					}
					// Clicking an attachment row hands the file, its icon and the feedback id to
					// MyDownloadAttachmentListener.
					MyDownloadAttachmentListener myDownloadAttachmentListener = new MyDownloadAttachmentListener(
							attachFile, imageView, taskFeedBackModuleVO.getFeedbackId(),
							mContext) {
					};
					
					attachTemplate.setOnClickListener(myDownloadAttachmentListener);
					taskFeedBackViewHolder.taskAttach.addView(attachTemplate);
					//缓存用
					layoutList.add(attachTemplate);
				}
						
			} else {
				List<LinearLayout> layoutList = attachMap.get(position);
				
				for (int i = 0; i < layoutList.size(); i++) {
					LinearLayout attachTemplate = layoutList.get(i);
					// This uses the same detaching as for the line images: the cached attachment
					// row is removed from the taskAttach container that showed it last.
					ViewParent lastParent = attachTemplate.getParent();
					if(lastParent != null)
					{
						LinearLayout imageParent = (LinearLayout)lastParent;
						imageParent.removeView(attachTemplate);
					}
					taskFeedBackViewHolder.taskAttach.addView(attachTemplate);
				}
			}
		}
		
		return convertView;
	}
	
	public class TaskFeedBackViewHolder
	{
		TextView taskFeedbackPerson;
		TextView taskFeedbackTime;
		TextView taskFeedbackContent;
		RelativeLayout taskFeedbackContentLayout;
		RelativeLayout taskFeedbackContentLine;
		RelativeLayout taskFeedbackAttachmentLayout;
		LinearLayout taskAttach;
	}
	
	
	/**
	 * 异步计算每个item中一共有多少行，
	 * 以便在其布局中填充背景，实现填写框类似笔记本的效果
	 */
	class MyListItemCountTask extends AsyncTask<String, String, String> {

		/**
		 * content is the TextView whose line count is read, and taskFeedbackContentLine is the
		 * container that receives one image per line. position is the list position the task was
		 * started for and is compared with the container's tag.
		 */
		TextView content;
		RelativeLayout taskFeedbackContentLine;
		int position;
		List<ImageView> listImageView;
		
		@Override
		protected String doInBackground(String... arg0) {
			// No background work is done. The task only serves to run onPostExecute on the main
			// thread after getView has returned and the new text has been set.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The row may have been recycled for another position meanwhile.
			if (!Integer.valueOf(position).equals(taskFeedbackContentLine.getTag())) {
				return;
			}
			// If the text has no layout yet, getLineCount gives 0 and nothing is drawn or cached.
			// The next getView for this position then starts a new task.
			int count = content.getLineCount();
			if (count > 0) {
				taskFeedbackContentLine.removeAllViews();
				listImageView = new ArrayList<ImageView>();
				
				// One image is added per line, each pushed further down. For three lines, j*40
				// passes 40, 80 and 120 to Util.dip2px as top margins.
				for (int j = 1; j <= count; j++) {

					ImageView imageView = new ImageView(mContext);
					imageView.setTag(taskFeedbackContentLine);
					imageView.setBackgroundResource(R.drawable.repeat_task_bg);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = Util.dip2px(mContext,j * 40);
					
					imageView.setLayoutParams(layoutParams);
					taskFeedbackContentLine.addView(imageView);
					
					listImageView.add(imageView);
				}
				
				// Only a measured position is cached, so later getView calls for it reuse these
				// images instead of starting another task.
				itemCountMap.put(position, listImageView);
			}
		
		}
	}

}

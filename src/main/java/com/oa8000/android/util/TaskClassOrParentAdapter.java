/*
 * Lists task categories or parent tasks from TaskClassOrParentModuleVO entries, using
 * task_class_list_item rows. The isClass flag, fixed at construction, decides whether each row
 * shows the VO's class name or its parent name. Rows are reused through the ViewHolder tag.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TaskClassOrParentModuleVO;

import java.util.List;

/**
 *  任务分类及父任务通用适配器
 */
public class TaskClassOrParentAdapter extends BaseAdapter {

	// 集合
	private List<TaskClassOrParentModuleVO> listTaskClass;
	// 上下文
	private Context mContext;
	// 此类用来显示任务分类还是父任务
	private boolean isClass = true;
	
	/**
	 * TaskClassOrParentAdapter 的构造函数
	 * @param mContext 上下文对象
	 * @param listTaskClass 任务分类或父任务的集合
	 * @param isClass true:显示任务分类，false:显示父任务
	 */
	public TaskClassOrParentAdapter(Context mContext, List<TaskClassOrParentModuleVO> listTaskClass,
			boolean isClass) {
		this.mContext = mContext;
		this.listTaskClass = listTaskClass;
		this.isClass = isClass;
	}

	@Override
	public int getCount() {
		return listTaskClass.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem gives null and getItemId gives 0 for every row, so click handlers index
		// listTaskClass by position themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskClassOrParentModuleVO taskClass = listTaskClass.get(position);
		ViewHolder viewHolder;
		// A recycled row keeps its holder, so for it only the text below is set again.
		if(convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.task_class_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView)convertView.findViewById(R.id.task_class_item_name);
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.link_img);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(isClass)
		{
			viewHolder.textView.setText(taskClass.getClassName());
		}
		else
		{
			viewHolder.textView.setText(taskClass.getParentName());
		}
		
		return convertView;
	}
	
	class ViewHolder
	{
		TextView textView;
		ImageView imageView;
	}

}

/*
 * Binds task rows that show the title, responsible person, start time, state and an importance
 * label; tapping a row opens TaskViewActivity with the task id. Tasks flagged as having sub-tasks
 * also show a sub-task entry. Navigation between lists goes through the handler of the TaskMyView
 * passed in: tapping a sub-task entry sends a message with what 0 and the task id, and tapping the
 * back row sends an empty message 1. A row at position 0 whose model is marked as a sub-task shows
 * the back row instead of task details.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TaskListModuleVO;
import com.oa8000.android.ui.task.TaskMyView;
import com.oa8000.android.ui.task.TaskViewActivity;

import java.util.List;

/**
 * 任务列表适配器
 *
 */
public class TaskListAdapter extends BaseAdapter {

    /*任务列表数据*/
    private List<TaskListModuleVO> listData;

    /*任务列表上下文*/
    private Context mContext;

    /*任务列表视图*/
    private TaskMyView myTaskView;


    /**
     * @Purpose 数据封装类
     *
     */
    class ViewHolder {

        /*任务列表布局*/
        LinearLayout taskListLayout;

        /*子任务布局*/
        RelativeLayout taskSubTaskLayout;

        //返回布局
        RelativeLayout taskReturnLayout;

        /*任务标题*/
        TextView taskTitle;

        /*任务责任人姓名*/
        TextView taskResponsibleName;

        /*任务开始时间*/
        TextView taskTime;

        /*任务进度*/
        TextView taskState;

        /*任务是否重要*/
        TextView taskImportant;

    }


    /**
     * 任务列表适配器
     * @param mContext 上下文
     * @param taskView 任务视图
     * @param listData 任务列表
     */
    public TaskListAdapter(Context mContext, TaskMyView taskView, List<TaskListModuleVO> listData) {
        // The list and view are kept by reference; getCount, getView and the click listeners read
        // them at call time.
        super();
        this.mContext = mContext;
        this.listData = listData;
        this.myTaskView = taskView;

    }

    @Override
    public int getCount() {

        /*返回任务列表条数*/
        return listData.size();

    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so callers cannot get the
     * task model or a distinct id from the adapter.
     */
    @Override
    public Object getItem(int position) {

        /*暂无实现*/
        return null;

    }

    @Override
    public long getItemId(int position) {

        /*暂无实现*/
        return 0;

    }

    /**
     * position and taskModule are final because the click listeners created below capture them.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /*获取(指定条)项任务数据*/
        final TaskListModuleVO taskModule = listData.get(position);

        /*初始化变量*/
        ViewHolder holder;

        /*如果容器为空*/
        if (convertView == null) {

            /*加载任务列表布局文件至Activity*/
            convertView = View.inflate(mContext, R.layout.task_list_item, null);

            /*初始化任务项数据容器*/
            holder = new ViewHolder();

            /*为数据容器关联控件*/
            holder.taskListLayout
                    = (LinearLayout) convertView.findViewById(R.id.task_list_layout);
            holder.taskTitle
                    = (TextView) convertView.findViewById(R.id.task_title);
            holder.taskResponsibleName
                    = (TextView) convertView.findViewById(R.id.task_name);
            holder.taskTime
                    = (TextView) convertView.findViewById(R.id.task_time);
            holder.taskState
                    = (TextView) convertView.findViewById(R.id.task_state);
            holder.taskImportant
                    = (TextView) convertView.findViewById(R.id.task_important);
            holder.taskSubTaskLayout
                    = (RelativeLayout) convertView.findViewById(R.id.task_sub_task_layout);
            holder.taskReturnLayout
                    = (RelativeLayout) convertView.findViewById(R.id.task_return_layout);

            /*容器与布局文件绑定*/
            convertView.setTag(holder);

        } else {

            /*任务容器不为空,则获取容器*/
            holder = (ViewHolder) convertView.getTag();

        }

        /*默认隐藏返回布局和子任务布局*/
        holder.taskReturnLayout.setVisibility(View.GONE);
        // Both optional layouts are hidden first because convertView may be a recycled row where
        // an earlier task made them visible; each branch below shows again only what it needs.
        holder.taskSubTaskLayout.setVisibility(View.GONE);

        /*如果任务类型为子任务*/
        if (position == 0 && taskModule.isSubTask) {

            /*显示返回界面*/
            holder.taskReturnLayout.setVisibility(View.VISIBLE);

            /*隐藏任务列表界面*/
            holder.taskListLayout.setVisibility(View.GONE);

            // The back row only signals the task view through its handler; this adapter does not
            // change listData here.
            holder.taskReturnLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /*通知任务视图返回*/
                    myTaskView.myHandler.sendEmptyMessage(1);
                }
            });

        } else if (!taskModule.isSubTask) { //如果任务类型不是子任务


            holder.taskReturnLayout.setVisibility(View.GONE);
            // The task layout is shown again because a recycled row may come from the position-0
            // back row, which hid it.
            holder.taskListLayout.setVisibility(View.VISIBLE);
            /*显示任务标题*/
            holder.taskTitle.setText(taskModule.getTaskTitle());

            /*显示任务负责人姓名*/
            holder.taskResponsibleName.setText(taskModule.getResponsiblePerson());

            /*显示任务开始时间*/
            holder.taskTime.setText(taskModule.getStartTime());

            /*显示任务状态*/
            holder.taskState.setText(taskModule.getTaskState());

            /*是否重要处理 1:重要 0:不重要*/
            if ("1".equals(taskModule.getTaskImportant())){
             // A value of "1" shows the important label and "0" the normal label. Any other value,
             // including null, leaves the text from the row's previous use in place.
             holder.taskImportant.setText(R.string.task_important);
            }else if ("0".equals(taskModule.getTaskImportant())){
             holder.taskImportant.setText(R.string.task_normal);
            }

            /*任务列表项点击事件添加*/
            holder.taskListLayout.setOnClickListener(new View.OnClickListener() {

                // The listener is replaced on every bind and captures that bind's taskModule, so a
                // tap on a recycled row opens the task currently shown in it.
                @Override
                public void onClick(View v) {

                    /*任务列表项意图初始化*/
                    Intent intent = new Intent();

                    /*从任务列表跳转至指定任务页面*/
                    intent.setClass(mContext, TaskViewActivity.class);

                    /*传递选中任务id*/
                    intent.putExtra("taskId",taskModule.getTaskId());

                    /*跳转页面*/
                    mContext.startActivity(intent);

                }
            });


            /*如果任务存在子任务*/
            if (taskModule.isSubTaskFlg()) {

                /*显示子任务*/
                holder.taskSubTaskLayout.setVisibility(View.VISIBLE);

                /*向子任务添加监听*/
                holder.taskSubTaskLayout.setOnClickListener(new View.OnClickListener() {

                    // Message.obtain reuses a pooled message; what 0 with the task id as obj tells
                    // the task view's handler which parent task was chosen.
                    @Override
                    public void onClick(View v) {

                        /*获取消息*/
                        Message message = Message.obtain();

                        /*消息类型*/
                        message.what = 0;

                        /*父任务id*/
                        message.obj = taskModule.getTaskId();

                        myTaskView.myHandler.sendMessage(message);
                    }

                });

            }



        }

        return convertView;
    }
}

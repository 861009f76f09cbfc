/*
 * Binds history groups into list rows, each with a date-time heading and a container of detail
 * rows. getView inflates one row per group and fills its container with one inflated detail layout
 * per detail item. The detail views for a position are cached in dataMap under that position's
 * string key. Later binds of the same position re-add those cached views instead of inflating new
 * ones. clearMap drops one position's cache, so its next bind inflates fresh detail views from the
 * current data. The history view passed to the constructor is stored, but no shown method reads
 * it.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TaskHistoryItemVO;
import com.oa8000.android.model.TaskHistoryModuleVO;
import com.oa8000.android.ui.task.TaskChangeHistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 任务历史列表适配器
 *
 */
public class TaskHistoryListAdapter extends BaseAdapter {
    /*任务历史列表上下文*/
    private Context mContext;

    /*任务历史列表数据*/
    private List<TaskHistoryModuleVO> listData;

    /*任务历史视图*/
    private TaskChangeHistoryView myTaskView;

    /*任务历史明细数据集合*/
    private HashMap<String, List> dataMap = new HashMap<String, List>();


    /**
     * @Purpose 数据封装类
     *
     */
    public class TaskHistoryViewHolder {

        /*任务详细信息根据时间分组整体*/
        LinearLayout taskHistoryItemDetail;

        /*任务时间*/
        TextView taskTime;

    }

    /**
     * 任务历史列表适配器构造函数
     * @param c 上下文
     * @param taskChangeHistoryView 任务历史视图
     * @param list 任务历史列表数据
     */
    public TaskHistoryListAdapter(Context c, TaskChangeHistoryView taskChangeHistoryView, List<TaskHistoryModuleVO> list) {
        // The list is kept by reference, not copied, and getCount and getView read it directly on
        // every call.
        mContext = c;
        listData = list;
        myTaskView = taskChangeHistoryView;
    }

    @Override
    public int getCount() {

        /*返回任务历史列表条数*/
        return listData.size();

    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so click callbacks get
     * neither a data object nor a distinct id from this adapter.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row built earlier by this method and already tagged with its
        // holder, so it can be refilled without inflating again.
        View v = convertView;

        /*获得任务(指定条)*/
        TaskHistoryModuleVO taskHistoryModule = listData.get(position);

        /*初始化变量*/
        TaskHistoryViewHolder holder;

        // 如果convertView为空，则创建convertView
        if (v == null) {

            /*任务历史布局文件填充到Activity返回*/
            v = View.inflate(mContext, R.layout.task_history_list_item, null);
            holder = new TaskHistoryViewHolder();
            //将ViewHolder和相应的View绑定;
            holder.taskTime = (TextView) v.findViewById(R.id.task_history_time);
            // Only the container reference is kept, because its children are cleared and rebuilt
            // on every bind below.
            holder.taskHistoryItemDetail = (LinearLayout) v.findViewById(R.id.task_history_item_detail);

            /*将ViewHolder与Tag绑定*/
            v.setTag(holder);

        } else {

            /*获取TAG*/
            holder = (TaskHistoryViewHolder) v.getTag();

        }

        /*为控件初始化数据*/
        //将holder和自己绑定，通过getTag拿到绑定对应项;
        holder.taskTime.setTag(taskHistoryModule);
        // The group is read back from the time view's tag a few lines down, which yields the same
        // object just fetched from listData.
        holder.taskHistoryItemDetail.setTag(taskHistoryModule);

        //设置item里每项详细内容
        holder.taskTime.setText(taskHistoryModule.getDateTime());

        //取出当前项绑定数据
        taskHistoryModule = (TaskHistoryModuleVO) holder.taskTime.getTag();

        //获取当前任务历史项的明细集合
        List<TaskHistoryItemVO> list = taskHistoryModule.getList();

        // True means dataMap already holds this position's detail views from an earlier bind;
        // false means this bind inflates them and fills the new cache list. For example, the first
        // bind of position 3 stores an empty list under key "3" and inflates into it, and a later
        // bind finds key "3" and re-adds the views by index i.
        boolean existListFlg = true;

        //为缓存到Map的每条记录key赋值
        String key = position + "";

        //如果map中缓存已有对应list数据直接加载
        if (dataMap.get(key) == null) {

            //如果map中缓存没有对应list数据则重新生成
            List list2 = new ArrayList();

            //加入到map缓存中
            dataMap.put(key, list2);

            //标志设为new
            existListFlg = false;
        }

        //如果该项下存在明细
        if (list != null && list.size() > 0) {

            //将子视图全部清除后，重新加载
            holder.taskHistoryItemDetail.removeAllViews();

            //遍历整个list
            for (int i = 0; i < list.size(); i++) {

                //获取集合数据
                List list2 = dataMap.get(key);

                //如果明细视图已缓存
                if (existListFlg) {

                    //获取对应item视图
                    RelativeLayout relativeLayout = (RelativeLayout) list2.get(i);

                    RelativeLayout tmpParent = (RelativeLayout) relativeLayout;

                    ViewParent parent2;
                    // A view can have only one parent, and a cached detail view may still sit in
                    // another recycled row's container. Detaching it first prevents addView from
                    // throwing IllegalStateException.
                    if ((parent2 = tmpParent.getParent()) != null) {

                        //从当前view的parent中移除该视图
                        LinearLayout linearLayout = (LinearLayout) parent2;
                        linearLayout.removeView(tmpParent);
                    }

                    //将每一项视图重新加入列表
                    holder.taskHistoryItemDetail.addView(relativeLayout);

                } else {

                    //获取布局
                    RelativeLayout relativeLayout = (RelativeLayout) View.inflate(
                            mContext,
                            R.layout.task_history_list_item_detail,
                            null);

                    //获取并显示责任人的textView
                    TextView taskResponsiblePerson = (TextView) relativeLayout.findViewById(R.id.task_responsible_person);
                    // Texts and divider visibility are set only when a view is inflated, so reused
                    // cached views show the values from their first bind.
                    taskResponsiblePerson.setText(list.get(i).getResponsiblePerson());

                    //获取并显示任务标题的textView
                    TextView taskTitle = (TextView) relativeLayout.findViewById(R.id.task_title);
                    taskTitle.setText(list.get(i).getTaskTitle());

                    //最后一项隐藏分隔线
                    TextView taskLine = (TextView) relativeLayout.findViewById(R.id.task_item_line);
                    // Only the last detail view of a group hides its divider; the views here are
                    // freshly inflated, so the others need no reset.
                    if (i == list.size() - 1){
                        taskLine.setVisibility(View.GONE);
                    }

                    //子项加入到父项中
                    holder.taskHistoryItemDetail.addView(relativeLayout);

                    //加入到map中缓存
                    list2.add(relativeLayout);
                }

            }

            return v;

        } else {

            //该项无明细时清除复用视图中残留的子视图
            holder.taskHistoryItemDetail.removeAllViews();

            return v;

        }
    }

    //清除一项
    public void clearMap(int position){
        // Keys are positions, not group identities. After removal, the next bind of that position
        // inflates from the group's current detail list instead of reusing the old views.
        dataMap.remove(position + "");
    }
}

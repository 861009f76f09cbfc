/*
 * Builds and runs the new-task form inside TaskNewActivity. It finds the activity's widgets by id,
 * wires their clicks to itself and fills in default start and end dates. Picking a category,
 * parent task or person runs an AsyncTask that loads choices through TaskManagerWs and then starts
 * a selection activity; onActivityResult stores the returned ids and names in fields that SaveTask
 * later sends. Attachments come back from other activities, are uploaded by SpinnearProTask
 * through MsgManagerWs, and are kept in mFiles, a list shared with AttachListView. Only the
 * two-argument constructor sets the form up; it runs init, initData and initDate in that order.
 */
package com.oa8000.android.ui.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.MsgManagerWs;
import com.oa8000.android.dao.TaskManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.TaskClassOrParentModuleVO;
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.common.FileListAct;
import com.oa8000.android.ui.common.RecordActivity;
import com.oa8000.android.ui.common.SelectPicPopupWindow;
import com.oa8000.android.ui.common.SingleUserSelect;
import com.oa8000.android.ui.common.UserSelectFromPerson;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.CustomRelativeLayout;
import com.oa8000.android.util.DateTimePickDialogUtil;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * A View subclass that draws nothing of its own. It acts as a controller over views in
 * taskNewActivity's layout, and it also serves as their click listener, as the attachment list's
 * callback and as the activity's TaskNewInterface.
 */
public class TaskNewView extends View implements View.OnClickListener, AttachListView.AttachInterface,
        TaskNewActivity.TaskNewInterface {

    /**
     * 任务标题
     */
    private CustomRelativeLayout taskTitleLayout;
    private TextView taskTitle;

    /**
     * 重要 选择框
     */
    private RelativeLayout taskImportantLayout;
    private ImageView taskImportant;
    /**
     * Toggled by the important row. SaveTask reads it when it is constructed and sends "1" for
     * true and "0" for false.
     */
    private boolean isImportant;

    /**
     * 任务开始时间
     */
    private CustomRelativeLayout taskBeginDateLayout;
    private TextView taskBeginDate;

    /**
     * 任务结束时间
     */
    private RelativeLayout taskEndDateLayout;
    private TextView taskEndDate;

    /**
     * 任务关键字
     */
    private CustomRelativeLayout taskClasssifyImportLayout;
    private TextView taskClasssifyImport;

    /**
     * 任务分类
     */
    private CustomRelativeLayout taskCategoryLayout;
    private TextView taskCategory;

    /**
     * 父任务
     */
    private RelativeLayout taskParentLayout;
    private TextView taskParent;

    /**
     * 任务分配来源
     */
    private TextView taskAllot;

    /**
     * 任务执行者
     */
    private CustomRelativeLayout taskResponsibilityLayout;
    private TextView taskResponsibility;

    /**
     * 任务监控者
     */
    private CustomRelativeLayout taskControlLayout;
    private TextView taskControl;

    /**
     * 任务参考者
     */
    private RelativeLayout taskConsultLayout;
    private TextView taskConsult;

    /**
     * 任务内容
     */
    private TextView taskContent;
    /**
     * 任务附件的标示
     */
    private RelativeLayout taskAttachmentLayoutLabel;
    /**
     * 任务附件
     */
    private RelativeLayout taskAttachId;
    private LinearLayout taskAttachmentLayout;

    /**
     * Used only to give the date picker the current time as its starting text. The begin and end
     * fields themselves start in yyyy-MM-dd form, written by initDate.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * 选择本地附件
     */
    public static final int REQUEST_CODE_ATTACH_LOCAL_FILE = 2;

    /**
     * 选择任务分类
     */
    public static final int REQUEST_CODE_SELECT_CLASS = 111;

    /**
     * 选择任务父任务
     */
    public static final int REQUEST_CODE_SELECT_PARENT = 222;

    /**
     * 选择任务执行者时返回码
     */
    public static final int REQUEST_CODE_RESPONSIBILITY = 333;

    /**
     * 选择任务监控者时返回码
     */
    public static final int REQUEST_CODE_CONTROL_PERSON = 444;

    /**
     * 选择任务参考者时返回码
     */
    public static final int REQUEST_CODE_CONSULT = 555;

    /**
     * 责任人id
     */
    private String responsibilityId;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * Both hold semicolon-terminated id lists, for example "u1;u2;". They start empty, and
     * onActivityResult rebuilds each one from its picker's returned map.
     */
    private String controlId = "";
    private String consultId = "";

    private Context mContext;
    /**
     * 附件列表
     */
    private List<AttachFile> mFiles;
    private ScrollView scrollView;/**  滚动 */
    private ScrollView taskContentScrollView;
    /**  是否停止滚动*/
    private boolean stopScroll;

    /***上传附件的标志**/
    private String attchmentAry = "";
    /*是否上传的是拍照的图片*/
    private boolean isTakePhoto;
    /**
     * Shared by the category lookup and the parent-task lookup. Each lookup clears the list and
     * refills it before starting the picker.
     */
    private List<TaskClassOrParentModuleVO> listTaskClass;
    private List<UserSelectItem> listResponsibilityContact;
    private List<UserSelectItem> listControlContact;
    private List<UserSelectItem> listConsultContact;
    /**
     * Holds the chosen category and the chosen parent task in one object. Each picker result
     * overwrites only its own pair of fields, so the other selection is kept.
     */
    private TaskClassOrParentModuleVO taskClassOrParent;

    /**
     * Numbers added to the default file names handed to the recorder and image activities. Both
     * start at 1 and go up only after an upload succeeds.
     */
    private int attachNumImag = 1;
    private int attachNumVoice = 1;
    private int attachNumAudio = 1;

    /**
     * Set from the server config. When true, the monitor row is shown.
     */
    private boolean monitorFlg;

    /*附件列表View*/
    private AttachListView attachListView;
    private Calendar c;

    /*已选监控者列表*/
    private HashMap<String, UserSelectItem> checkList;
    /*已选参考者列表*/
    private HashMap<String, UserSelectItem> checkConsultList;

    /**
     * The host activity. Every widget and every startActivityForResult call goes through it, so it
     * must be set before init runs.
     */
    private TaskNewActivity taskNewActivity;
    private TextView title;


    private GetCreateTaskConfigTask getCreateTaskConfigTask;

    /**
     * Stores only the context. None of the views, lists or tasks are created, so the click and
     * result handlers would fail on an instance built this way.
     */
    public TaskNewView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * init must run first because initData hands taskAttachId to AttachListView, and initDate
     * writes into the date TextViews that init looks up.
     */
    public TaskNewView(Context context, TaskNewActivity taskViewActivity) {
        super(context);
        this.mContext = context;
        this.taskNewActivity = taskViewActivity;
        init();
        initData();
        initDate();
    }

    /**
     * Looks up every form widget in the activity's layout and routes both each row and its text
     * view to onClick, so a tap anywhere on a row is handled the same way.
     */
    private void init() {
        /**  标题填充  */
        title = (TextView) taskNewActivity.findViewById(R.id.tv_navigation_second);
        title.setText(R.string.new_task);
        ImageView desktop = (ImageView) taskNewActivity.findViewById(R.id.desktop);
        desktop.setVisibility(View.VISIBLE);
        desktop.setOnClickListener(this);

        //页尾
        taskNewActivity.initLoadingView();
        taskNewActivity.initFooterView();

        /**  右侧   提交  */
        taskNewActivity.oaBtn.setVisibility(View.VISIBLE);
        // Clears the button's background so the commit text stands alone in the footer.
        taskNewActivity.oaBtn.setBackgroundDrawable(null);
        taskNewActivity.oaBtn.setText(R.string.commit);
        taskNewActivity.oaBtn.setOnClickListener(this);
        taskNewActivity.oaLayout.setVisibility(View.VISIBLE);
        taskNewActivity.oaLayout.setOnClickListener(this);
        taskNewActivity.footerRightImge.setVisibility(View.VISIBLE);

        /**  左侧 返回  */
        taskNewActivity.backBtn.setOnClickListener(this);
        taskNewActivity.backLayout.setOnClickListener(this);

        // agreeBtn is reused as the attachment button. It gets the attach icon and uses
        // CreateContextMenu to build its upload menu.
        taskNewActivity.agreeBtn.setVisibility(View.VISIBLE);
        taskNewActivity.agreeBtn.setBackgroundResource(R.drawable.message_attach);
        taskNewActivity.agreeBtn.setOnClickListener(this);
        /**附件上传菜单*/
        taskNewActivity.agreeBtn.setOnCreateContextMenuListener(new CreateContextMenu());


        /**滚动**/
        scrollView = (ScrollView) taskNewActivity.findViewById(R.id.task_view_scroll_view);
        // This listener instance only acts on ACTION_UP, when it starts polling to see when the
        // scroll has stopped.
        scrollView.setOnTouchListener(new MyOntouchLisitener());

        /**  任务标题   begin*/
        taskTitleLayout = (CustomRelativeLayout) taskNewActivity.findViewById(R.id.task_title_layout);
        taskTitle = (TextView) taskNewActivity.findViewById(R.id.task_title);
        taskTitleLayout.setOnClickListener(this);
        taskTitle.setOnClickListener(this);

        /**  重要 选择框    begin*/
        taskImportantLayout = (RelativeLayout) taskNewActivity.findViewById(R.id.task_important_layout);
        taskImportant = (ImageView) taskNewActivity.findViewById(R.id.task_important);
        taskImportantLayout.setOnClickListener(this);
        taskImportant.setOnClickListener(this);

        /**  任务开始时间   begin*/
        taskBeginDateLayout = (CustomRelativeLayout) taskNewActivity.findViewById(R.id.task_begin_date_layout);
        taskBeginDate = (TextView) taskNewActivity.findViewById(R.id.task_begin_date);
        taskBeginDateLayout.setOnClickListener(this);
        taskBeginDate.setOnClickListener(this);

        /**  任务结束时间  begin */
        taskEndDateLayout = (RelativeLayout) taskNewActivity.findViewById(R.id.task_end_date_layout);
        taskEndDate = (TextView) taskNewActivity.findViewById(R.id.task_end_date);
        taskEndDateLayout.setOnClickListener(this);
        taskEndDate.setOnClickListener(this);

        /**  任务关键字  begin   */
        taskClasssifyImportLayout = (CustomRelativeLayout) taskNewActivity.findViewById(R.id.task_classsify_import_layout);
        taskClasssifyImport = (TextView) taskNewActivity.findViewById(R.id.task_classsify_import);
        taskClasssifyImportLayout.setOnClickListener(this);
        taskClasssifyImport.setOnClickListener(this);

        /**  任务分类  begin   */
        taskCategoryLayout = (CustomRelativeLayout) taskNewActivity.findViewById(R.id.task_category_layout);
        taskCategory = (TextView) taskNewActivity.findViewById(R.id.task_category);
        taskCategoryLayout.setOnClickListener(this);
        taskCategory.setOnClickListener(this);

        /**  父任务  begin   */
        taskParentLayout = (RelativeLayout) taskNewActivity.findViewById(R.id.task_parent_layout);
        taskParent = (TextView) taskNewActivity.findViewById(R.id.task_parent);
        taskParentLayout.setOnClickListener(this);
        taskParent.setOnClickListener(this);

        /**  任务分配来源  begin  */
        taskAllot = (TextView) taskNewActivity.findViewById(R.id.task_allot);
        // The assigner is always the signed-in user. It is shown here and not editable.
        taskAllot.setText(App.USER_NAME);

        /**  任务执行者       begin */
        taskResponsibilityLayout = (CustomRelativeLayout) taskNewActivity.findViewById(R.id.task_responsibility_layout);
        taskResponsibility = (TextView) taskNewActivity.findViewById(R.id.task_responsibility);
        taskResponsibilityLayout.setOnClickListener(this);
        taskResponsibility.setOnClickListener(this);

        /**  任务监控者   begin */
        taskControlLayout = (CustomRelativeLayout) taskNewActivity.findViewById(R.id.task_control_layout);
        taskControl = (TextView) taskNewActivity.findViewById(R.id.task_control);
        // Hidden until GetCreateTaskConfigTask reports that monitors are enabled.
        taskControlLayout.setVisibility(View.GONE);
        taskControlLayout.setOnClickListener(this);
        taskControl.setOnClickListener(this);

        /**  任务参考者   begin */
        taskConsultLayout = (RelativeLayout) taskNewActivity.findViewById(R.id.task_consult_layout);
        taskConsult = (TextView) taskNewActivity.findViewById(R.id.task_consult);
        taskConsultLayout.setOnClickListener(this);
        taskConsult.setOnClickListener(this);


        /**  任务内容       begin */
        taskContent = (TextView) taskNewActivity.findViewById(R.id.task_content);
        // A separate listener instance from the scroll view's. The two share only the outer
        // stopScroll flag.
        taskContent.setOnTouchListener(new MyOntouchLisitener());

        taskAttachmentLayoutLabel = (RelativeLayout) taskNewActivity.findViewById(R.id.task_attachment_layout_label);
        taskAttachmentLayout = (LinearLayout) taskNewActivity.findViewById(R.id.task_attachment_layout);
        taskAttachId = (RelativeLayout) taskNewActivity.findViewById(R.id.task_attach_id);
    }

    /**
     * Prepares the empty selection lists and the shared attachment list. It also registers this
     * object with the activity and starts the server config request.
     */
    private void initData() {
        Intent intent = taskNewActivity.getIntent();
        taskId = intent.getStringExtra("taskId");

        listTaskClass = new ArrayList<TaskClassOrParentModuleVO>();
        listResponsibilityContact = new ArrayList<UserSelectItem>();
        listControlContact = new ArrayList<UserSelectItem>();
        listConsultContact = new ArrayList<UserSelectItem>();

        taskNewActivity.setTaskNewInterface(this);
        taskClassOrParent = new TaskClassOrParentModuleVO();

        mFiles = new ArrayList<AttachFile>();

        // The same mFiles list is handed to AttachListView, so adding or removing files there is
        // reflected when this class reads mFiles. Removals call back afterRemove through the
        // interface set on the next line.
        attachListView = new AttachListView(taskNewActivity, mFiles, true, false, taskAttachId, false);
        attachListView.setAttachInterface(this);

        // Runs in the background. Its onPostExecute hides the loading view and decides whether the
        // monitor row appears.
        getCreateTaskConfigTask = new GetCreateTaskConfigTask();
        getCreateTaskConfigTask.execute();
    }

    /**
     * Fills the begin date with today and the end date with tomorrow, in yyyy-MM-dd form with
     * zero-padded month and day.
     */
    private void initDate() {
        c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. January comes back as 0 and is shown as 01.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // 结束日期默认为明天
        Calendar after = (Calendar) c.clone();
        after.add(Calendar.DAY_OF_MONTH, 1);
        int afterYear = after.get(Calendar.YEAR);
        int afterMonth = after.get(Calendar.MONTH) + 1;
        int afterDay = after.get(Calendar.DAY_OF_MONTH);

        String monthStr;
        String dayStr;
        String afterMonthStr;
        String afterDayStr;
        // Pads single digits by hand. For example, month 3 and day 7 become "03" and "07".
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = day + "";
        }
        if (afterMonth < 10) {
            afterMonthStr = "0" + afterMonth;
        } else {
            afterMonthStr = afterMonth + "";
        }
        if (afterDay < 10) {
            afterDayStr = "0" + afterDay;
        } else {
            afterDayStr = afterDay + "";
        }

        taskBeginDate.setText(year + "-" + monthStr + "-" + dayStr);
        taskEndDate.setText(afterYear + "-" + afterMonthStr + "-" + afterDayStr);
    }

    /**
     * Opens the task list and then closes this screen before the activity's shared back handling
     * runs.
     */
    public void doBack() {
        Intent intent = new Intent();
        intent.setClass(mContext, TaskListActivity.class);
        taskNewActivity.startActivity(intent);
        taskNewActivity.finish();
        taskNewActivity.executePublicDoBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_left_layout:
            case R.id.footer_left:
                doBack();
                break;
            case R.id.footer_right2_layout:
            case R.id.footer_right2:

                // The title is trimmed, so a title made only of spaces counts as empty and nothing
                // is sent.
                String title = taskTitle.getText().toString().trim();
                if ("".equals(title)) {
                    CommToast.show(mContext, R.string.task_title_not_null);
                } else {
                    // The attachment JSON is built at commit time, so it matches mFiles after any
                    // additions and removals.
                    attchmentAry = Util.getFileJSONArrayString(mFiles);

                    SaveTask saveTask = new SaveTask();
                    saveTask.title = title;
                    // An AsyncTask can execute only once, so each commit builds a new SaveTask.
                    saveTask.execute();
                }
                break;
            case R.id.desktop:
                taskNewActivity.executePublicBackHome();
                break;
            case R.id.footer_right1:
                // showContextMenu triggers the view's registered OnCreateContextMenuListener; for
                // agreeBtn that is CreateContextMenu.
                v.showContextMenu();
                break;
            case R.id.task_title_layout:
            case R.id.task_title:
                // The content field loses focusability before the dialog opens. The content touch
                // listener turns it back on when the content is touched.
                taskContent.setFocusableInTouchMode(false);
                taskContent.setFocusable(false);
                showAlertDialog(true);
                break;
            case R.id.task_important_layout:
            case R.id.task_important:
                if (isImportant) {
                    taskImportant.setImageResource(R.drawable.off);
                    isImportant = false;
                } else {
                    taskImportant.setImageResource(R.drawable.on);
                    isImportant = true;
                }
                break;
            case R.id.task_begin_date_layout:
            case R.id.task_begin_date:/**  选择开始时间*/
                // A new picker is built on each tap and starts from the current time. The chosen
                // value is written into the given TextView.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(taskNewActivity, sdf2.format(new Date()));
                dateTimePicKDialog.datePicKDialog(taskBeginDate);

                break;
            case R.id.task_end_date_layout:
            case R.id.task_end_date:/**  选择 结束时间*/
                DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(taskNewActivity, sdf2.format(new Date()));
                dateTimePicKDialog1.datePicKDialog(taskEndDate);
                break;
            case R.id.task_classsify_import_layout:
            case R.id.task_classsify_import:
                taskContent.setFocusableInTouchMode(false);
                taskContent.setFocusable(false);
                showAlertDialog(false);
                break;
            case R.id.task_category_layout:
            case R.id.task_category:/**  点击分类  begin*/
                // The category list is fetched from the server on every tap. The picker opens only
                // after the fetch finishes.
                GetTaskCategoryList getTaskCategoryList = new GetTaskCategoryList();
                getTaskCategoryList.execute();
                break;
            case R.id.task_parent_layout:
            case R.id.task_parent:/**  点击父任务  begin*/
                GetParentTask getParentTask = new GetParentTask();
                getParentTask.execute();
                break;
            case R.id.task_responsibility_layout:
            case R.id.task_responsibility:/**  点击执行者  begin*/
                GetTaskPerformerList getTaskPerformerList = new GetTaskPerformerList();
                getTaskPerformerList.execute();
                break;
            case R.id.task_control_layout:
            case R.id.task_control:/**  点击监控者  begin*/
                GetTaskMonitorList getTaskMonitorList = new GetTaskMonitorList();
                getTaskMonitorList.execute();
                break;
            case R.id.task_consult_layout:
            case R.id.task_consult:/**  点击参考者  begin*/
                GetTaskReferenceList getTaskReferenceList = new GetTaskReferenceList();
                getTaskReferenceList.execute();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a one-line input dialog for either the title or the keyword, filled with the current
     * value if one exists. The choice of field travels to TaskInputOnclickListener through
     * isTitle.
     */
    private void showAlertDialog(boolean isTitle) {
        EditText edit = new EditText(mContext);
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        // Called before show(). The keyboard request is delayed by the timer in showSoftInput.
        showSoftInput(edit);
        if (isTitle) {
            if (!taskTitle.getText().toString().toString().equals("")) {
                edit.setText(taskTitle.getText().toString().toString());
            }
            // Only the OK listener gets the EditText. The cancel listener is built without one
            // because it never reads text.
            new AlertDialog.Builder(mContext).setTitle(R.string.please_input_task_title).setIcon(android.R.drawable.ic_dialog_info).setView(edit).setPositiveButton(R.string.ok, new TaskInputOnclickListener(isTitle, true, edit)).setNegativeButton(R.string.cancel, new TaskInputOnclickListener(isTitle, false)).show();
        } else {
            if (!taskClasssifyImport.getText().toString().toString().equals("")) {
                edit.setText(taskClasssifyImport.getText().toString().toString());
            }
            new AlertDialog.Builder(mContext).setTitle(R.string.please_input_task_key).setIcon(android.R.drawable.ic_dialog_info).setView(edit).setPositiveButton(R.string.ok, new TaskInputOnclickListener(isTitle, true, edit)).setNegativeButton(R.string.cancel, new TaskInputOnclickListener(isTitle, false)).show();
        }
    }

    /**
     * Asks for the soft keyboard 300 ms later on the Timer's own thread. The timer cancels itself
     * after that single run so its thread does not linger.
     */
    private void showSoftInput(final EditText edit)
    {
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(edit, 0);
                timer.cancel();
            }

        }, 300);
    }

    /**
     * Handles both dialog buttons for both input dialogs. isTitle picks the target field, and isOK
     * decides whether the text is copied in.
     */
    class TaskInputOnclickListener implements DialogInterface.OnClickListener {
        boolean isTitle;
        boolean isOK;
        EditText editText;

        public TaskInputOnclickListener(boolean isTitle, boolean isOK) {
            this.isTitle = isTitle;
            this.isOK = isOK;
        }

        public TaskInputOnclickListener(boolean isTitle, boolean isOK, EditText edit) {
            this.isTitle = isTitle;
            this.isOK = isOK;
            editText = edit;
        }

        /**
         * editText is null for the cancel listener, but it is read only when isOK is true, so
         * cancel only dismisses the dialog.
         */
        @Override
        public void onClick(DialogInterface dialog, int btn) {
            if (isTitle) {
                if (isOK) {
                    taskTitle.setText(editText.getText().toString());
                }
                dialog.dismiss();
            } else {
                if (isOK) {
                    taskClasssifyImport.setText(editText.getText().toString());
                }
                dialog.dismiss();
            }
        }
    }

    /*上下文菜单*/
    class CreateContextMenu implements OnCreateContextMenuListener {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(R.string.file_upload);
            menu.add(0, 0, 0, mContext.getString(R.string.trace_upload));
            menu.add(0, 1, 0, mContext.getString(R.string.upload_voice));
            menu.add(0, 2, 0, mContext.getString(R.string.upload_image));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = new Intent();
        int id = item.getItemId();
        switch (id) {
            case 0:
                // FileListAct reads its mode from a static field, so the mode must be set before
                // the activity starts.
                FileListAct.MODE = FileListAct.Mode.MD_SINGLE_SELECT;
                intent.setClass(taskNewActivity, FileListAct.class);
                taskNewActivity.startActivityForResult(intent, REQUEST_CODE_ATTACH_LOCAL_FILE);
                break;
            case 1:
                Intent myintent = new Intent();
                myintent.setClass(taskNewActivity, RecordActivity.class);
                // The default name is built from attachNumVoice, so it matches the count of
                // successful voice uploads so far plus one.
                myintent.putExtra("fileName", "音频文件" + attachNumVoice);
                taskNewActivity.startActivityForResult(myintent, 500);
                break;
            case 2:
                Intent i = new Intent(taskNewActivity, SelectPicPopupWindow.class);
                i.putExtra("fileName", "图片文件" + attachNumImag);
                taskNewActivity.startActivityForResult(i, 100000);
                break;
            case 3:
                /*拍摄视频*/
                Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);// 设置录制的质量
                mIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 70000);// 设置最长持续时间
                taskNewActivity.startActivityForResult(mIntent, 66);
                break;
            default:
                break;
        }
        // Returning false lets normal menu processing continue after the activity has been
        // started.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (requestCode == REQUEST_CODE_ATTACH_LOCAL_FILE) {
                if (resultCode == Activity.RESULT_OK) {
                    List<AttachFile> files = bundle.getParcelableArrayList("attachments");
                    addLlFilesView(files);
                }
            } else if (requestCode == 100000) {
                if (resultCode == Activity.RESULT_OK) {
                    // Stored before the upload starts so SpinnearProTask.onPostExecute knows
                    // whether to advance the image counter.
                    isTakePhoto = data.getBooleanExtra("isTakePhoto", false);
                    uploadImg(data.getStringExtra("picPath"), true);
                }
            } else if (requestCode == 500) {
                if (resultCode == Activity.RESULT_OK) {
                    // The recording's path comes from a static on RecordActivity, not from the
                    // returned intent.
                    uploadImg(RecordActivity.getAmrPath(), false);
                }
            } else if (requestCode == REQUEST_CODE_SELECT_CLASS) {
                if (resultCode == Activity.RESULT_OK) {
                    TaskClassOrParentModuleVO taskClass = (TaskClassOrParentModuleVO) data.getSerializableExtra("taskClass");
                    // Only the class fields are copied, so an earlier parent-task choice held in
                    // the same object stays.
                    taskClassOrParent.setClassId(taskClass.getClassId());
                    taskClassOrParent.setClassName(taskClass.getClassName());
                    taskCategory.setText(taskClassOrParent.getClassName());
                }
            } else if (requestCode == REQUEST_CODE_SELECT_PARENT) {
                if (resultCode == Activity.RESULT_OK) {
                    TaskClassOrParentModuleVO taskClass = (TaskClassOrParentModuleVO) data.getSerializableExtra("taskClass");
                    taskClassOrParent.setParentId(taskClass.getParentId());
                    taskClassOrParent.setParentName(taskClass.getParentName());
                    taskParent.setText(taskClass.getParentName());
                }
            } else if (requestCode == REQUEST_CODE_RESPONSIBILITY) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle1 = data.getExtras();
                    List<Contact> contacList = bundle1.getParcelableArrayList("msg_receivers");
                    // Only the first contact returned is used, so the picker must return at least
                    // one.
                    responsibilityId = contacList.get(0).getId();
                    taskResponsibility.setText(contacList.get(0).getName());
                }
            } else if (requestCode == REQUEST_CODE_CONTROL_PERSON) {
                if (resultCode == Activity.RESULT_OK) {
                    String nameStr = "";
                    // Kept so the next opening of the monitor picker starts with these people
                    // already checked.
                    checkList = (HashMap<String, UserSelectItem>) data.getSerializableExtra("checkList");
                    // controlId is cleared when a selection is returned. It is then rebuilt from
                    // scratch instead of adding to the old string.
                    controlId = "";
                    Set<String> keys = checkList.keySet();
                    // Ids and names are appended in the same key order. For example, keys u1 and
                    // u2 with names A and B give controlId "u1;u2;" and the text "A;B;".
                    for (Iterator it = keys.iterator(); it.hasNext(); ) {
                        String id = (String) it.next();
                        controlId = controlId + id + ";";

                        UserSelectItem userSelectItem = checkList.get(id);
                        nameStr = nameStr + userSelectItem.mLeftname + ";";
                    }
                    taskControl.setText(nameStr);
                    System.out.println("controlId。。。" + controlId);

                }
            } else if (requestCode == REQUEST_CODE_CONSULT) {
                if (resultCode == Activity.RESULT_OK) {
                    String nameStr = "";
                    // Kept for the next opening of the reference picker, the same way checkList is
                    // kept for monitors.
                    checkConsultList = (HashMap<String, UserSelectItem>) data.getSerializableExtra("checkList");
                    // consultId is cleared when a selection is returned, so it is rebuilt from
                    // scratch.
                    consultId = "";
                    Set<String> keys = checkConsultList.keySet();
                    for (Iterator it = keys.iterator(); it.hasNext(); ) {
                        String id = (String) it.next();
                        consultId = consultId + id + ";";

                        UserSelectItem userSelectItem = checkConsultList.get(id);
                        nameStr = nameStr + userSelectItem.mLeftname + ";";
                    }
                    taskConsult.setText(nameStr);
                    System.out.println("consultId。。。" + consultId);

                }
            }
        }
    }

    /**
     * An empty list changes nothing. Otherwise the files go into the attachment view, and if
     * mFiles is non-empty the attachment area is shown and scrolled into view.
     */
    private void addLlFilesView(List<AttachFile> files) {
        if (files.size() != 0) {
            /*初始化附件列表*/
            attachListView.addFiles(files);
            if (mFiles.size() > 0) {
                taskAttachmentLayoutLabel.setVisibility(View.VISIBLE);
                taskAttachmentLayout.setVisibility(View.VISIBLE);
                executeScrollDown();
            }
        }
    }

    /**
     * 附件全部移除后隐藏附件区域
     */
    @Override
    public void afterRemove() {
        // Hides the attachment label and list once the last file is removed.
        if (mFiles == null || mFiles.size() == 0) {
            taskAttachmentLayoutLabel.setVisibility(View.GONE);
            taskAttachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 滚动到最底
     */
    private void executeScrollDown() {
        // Posting the scroll makes it run on a later pass of the main loop instead of inline. By
        // then the visibility changes made just before it have been handled.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // 滚动到最底部
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        };
        handler.post(runnable);
    }

    /**
     * 上传文件
     */
    private void uploadImg(String url, boolean imgOrAudio) {
        // imgOrAudio picks the progress message and later tells SpinnearProTask which upload path
        // and parser to use.
        int imageOrAudio;
        if (imgOrAudio) {
            imageOrAudio = R.string.img_uploading;
        } else {
            imageOrAudio = R.string.audio_uploading;
        }
        SpinnearProTask spinTask = new SpinnearProTask(mContext, imageOrAudio, R.string.wait);
        spinTask.url = url;
        spinTask.imgOrAudio = imgOrAudio;
        spinTask.execute();
    }

    /**
     * 创建任务
     */
    class SaveTask extends AsyncTask<String, String, String> {
        String important;
        String title;

        /**
         * The importance flag is captured on the UI thread when the task is created, not when it
         * runs.
         */
        public SaveTask() {
            if (isImportant) {
                important = "1";
            } else {
                important = "0";
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                result = TaskManagerWs.saveTaskList(taskClasssifyImport.getText().toString(),
                        taskClassOrParent.getClassId(),
                        taskBeginDate.getText().toString(),
                        taskEndDate.getText().toString(),
                        responsibilityId,
                        controlId,
                        consultId,
                        title,
                        taskContent.getText().toString(),
                        attchmentAry,
                        taskClassOrParent.getParentId(),
                        important,
                        "");
            } catch (OaSocketTimeoutException e) {
                taskNewActivity.alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "success" closes the form. Any other non-null string is shown to the user as the
            // server's message. null, from a timeout or an empty reply, shows the generic failure
            // text.
            if (result != null && "success".equals(result)) {
                CommToast.show(mContext, R.string.create_success);
                doBack();
            } else if (result != null && !"success".equals(result)) {
                CommToast.show(mContext, result,1);
            } else {
                CommToast.show(mContext, R.string.create_faile);
            }
        }

    }

    /**
     * 获取 任务分类list
     */
    class GetTaskCategoryList extends AsyncTask<String, String, List<TaskClassOrParentModuleVO>> {
        @Override
        protected List<TaskClassOrParentModuleVO> doInBackground(String... params) {
            List<TaskClassOrParentModuleVO> result = null;

            try {
                result = TaskManagerWs.getTaskCategoryList("");

            } catch (OaSocketTimeoutException e) {
                taskNewActivity.alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<TaskClassOrParentModuleVO> result) {
            super.onPostExecute(result);
            // Cleared first, so a failed fetch never shows choices left over from an earlier
            // fetch.
            listTaskClass.clear();
            if (result != null && result.size() > 0) {
                listTaskClass.addAll(result);
            }
            Intent intent2 = new Intent();
            intent2.setClass(mContext, TaskClassOrParentActivity.class);
            intent2.putExtra("list", (Serializable) listTaskClass);
            // true tells TaskClassOrParentActivity to list categories. GetParentTask sends false
            // for parent tasks, with the same list and extra name.
            intent2.putExtra("isClass", true);
            taskNewActivity.startActivityForResult(intent2, REQUEST_CODE_SELECT_CLASS);
        }
    }

    /**
     * 获取partent Task
     */
    class GetParentTask extends AsyncTask<String, String, List<TaskClassOrParentModuleVO>> {
        @Override
        protected List<TaskClassOrParentModuleVO> doInBackground(String... params) {
            List<TaskClassOrParentModuleVO> result = null;
            try {
                result = TaskManagerWs.getParentTask("");
            } catch (OaSocketTimeoutException e) {
                taskNewActivity.alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<TaskClassOrParentModuleVO> result) {
            super.onPostExecute(result);
            listTaskClass.clear();
            if (result != null && result.size() > 0) {
                listTaskClass.addAll(result);
            }
            Intent intent2 = new Intent();
            intent2.setClass(mContext, TaskClassOrParentActivity.class);
            intent2.putExtra("list", (Serializable) listTaskClass);
            intent2.putExtra("isClass", false);
            taskNewActivity.startActivityForResult(intent2, REQUEST_CODE_SELECT_PARENT);
        }
    }

    /**
     * 添加 任务执行List集合
     */
    class GetTaskPerformerList extends AsyncTask<String, String, List<UserSelectItem>> {
        @Override
        protected List<UserSelectItem> doInBackground(String... params) {
            List<UserSelectItem> result = null;

            try {
                result = TaskManagerWs.getTaskPerformerList("");
            } catch (OaSocketTimeoutException e) {
                taskNewActivity.alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<UserSelectItem> result) {
            super.onPostExecute(result);
            listResponsibilityContact.clear();
            if (result != null && result.size() > 0) {
                listResponsibilityContact.addAll(result);
            }
            Intent intent2 = new Intent();
            // SingleUserSelect reads its title from a static field, so the title must be set
            // before the activity starts.
            SingleUserSelect.title = taskNewActivity.getString(R.string.select_respon_user);
            intent2.setClass(mContext, SingleUserSelect.class);
            intent2.putExtra("listContact", (Serializable) listResponsibilityContact);
            taskNewActivity.startActivityForResult(intent2, REQUEST_CODE_RESPONSIBILITY);
        }
    }

    /**
     * 添加 任务监控者List集合
     */
    class GetTaskMonitorList extends AsyncTask<String, String, List<UserSelectItem>> {
        @Override
        protected List<UserSelectItem> doInBackground(String... params) {
            List<UserSelectItem> result = null;
            try {
                result = TaskManagerWs.getTaskMonitorList("");
            } catch (OaSocketTimeoutException e) {
                taskNewActivity.alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<UserSelectItem> result) {
            super.onPostExecute(result);
            listControlContact.clear();
            if (result != null && result.size() > 0) {
                listControlContact.addAll(result);
            }
            Intent intent2 = new Intent();
            UserSelectFromPerson.title = taskNewActivity.getString(R.string.select_control_user);
            intent2.setClass(mContext, UserSelectFromPerson.class);
            intent2.putExtra("listContact", (Serializable) listControlContact);
            // Passes the previous selection, if any, so the picker can show it checked. On the
            // first opening no checkList extra is sent.
            if (checkList != null) {
                intent2.putExtra("checkList", checkList);
            }
            taskNewActivity.startActivityForResult(intent2, REQUEST_CODE_CONTROL_PERSON);
        }
    }

    /**
     * 添加 任务参考者List集合
     */
    class GetTaskReferenceList extends AsyncTask<String, String, List<UserSelectItem>> {
        @Override
        protected List<UserSelectItem> doInBackground(String... params) {
            List<UserSelectItem> result = null;
            try {
                result = TaskManagerWs.getTaskReferenceList("");
            } catch (OaSocketTimeoutException e) {
                taskNewActivity.alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<UserSelectItem> result) {
            super.onPostExecute(result);
            listConsultContact.clear();
            if (result != null && result.size() > 0) {
                listConsultContact.addAll(result);
            }
            Intent intent2 = new Intent();
            UserSelectFromPerson.title = taskNewActivity.getString(R.string.select_consult_user);
            intent2.setClass(mContext, UserSelectFromPerson.class);
            intent2.putExtra("listContact", (Serializable) listConsultContact);
            if (checkConsultList != null) {
                intent2.putExtra("checkList", checkConsultList);
            }
            taskNewActivity.startActivityForResult(intent2, REQUEST_CODE_CONSULT);
        }
    }


    /**
     * 上传附件
     */
    class SpinnearProTask extends SpinnerProgressTask<Void, String> {
        String url;
        boolean imgOrAudio;

        public SpinnearProTask(Context context, int message, int title) {
            super(context, message, title);
        }

        /**
         * Images are sent in 512 KiB chunks, and each call passes the writeToPath from the
         * previous reply. Audio is read whole and sent in one call. The result is the
         * uploadFileNameAry value when present; otherwise it is the last raw reply, or null on any
         * failure.
         */
        private String doSingleUpload() throws IOException {
            App.Logger.e("HTOA DEBUG TAG:upload", "default segment size:" + 512 * 1024);
            // Chunk size for image uploads. For example, a 1,200,000-byte image is sent as 524288,
            // 524288 and 151424 bytes, and the fourth read returns -1.
            byte[] buffer = new byte[512 * 1024];

            String path = url;
            System.out.println(path);
            FileInputStream fis = new FileInputStream(path);
            FileInputStream fisAudio = null;

            Intent intent = taskNewActivity.getIntent();
            // Extra from the activity's launch intent, passed unchanged to every image chunk
            // upload.
            String currentFileJSONStr = intent.getStringExtra("currentFiles");
            String writeToPath = "";
            JSONObject jo;
            JSONObject jo1;
            String result = null;
            try {
                // The loop ends at end of file, on cancellation, or after the single audio upload.
                // If opening the file fails, the IOException leaves this method before the try and
                // doInBackground turns it into null.
                while (!isCancelled()) {
                    int readLength = fis.read(buffer);
                    if (readLength != -1) {
                        if (imgOrAudio) {
                            // writeToPath starts empty for the first chunk. Each later chunk sends
                            // the path returned for the one before it.
                            result = MsgManagerWs.uploadFile(buffer, "dat", currentFileJSONStr, path, writeToPath, readLength);
                        } else {
                            // The buffer is sized from RecordActivity's recorded length. The first
                            // image-style read into buffer only confirms the file is not empty.
                            byte[] bufferAudio = new byte[(int) RecordActivity.getAmrSize()];
                            fisAudio = new FileInputStream(path);
                            int k = fisAudio.read(bufferAudio);
                            if (k == -1) {
                                break;
                            }
                            // For example, a path ending in "/rec/voice1.amr" gives the type "amr"
                            // and the name "voice1".
                            String fileType = path.substring(path.lastIndexOf(".") + 1);
                            String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            result = MsgManagerWs.uploadFileForAudio(bufferAudio, fileType, fileName, "");
                        }
                        // A null reply or the literal text "null" stops the upload and reports
                        // failure. A reply that is not valid JSON is caught by the outer catch.
                        if (result != null && !result.equals("null")) {
                            jo1 = new JSONObject(result);
                            try {
                                writeToPath = Util.getJasonValue(jo1, "writeToPath", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        } else {
                            return null;

                        }
                        if (!imgOrAudio) {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // Parses the last reply again. If it has no uploadFileNameAry, the whole reply
                // string is returned and handed to the parser in onPostExecute.
                jo = new JSONObject(result);
                try {
                    if (!"".equals(Util.getJasonValue(jo, "uploadFileNameAry", ""))) {
                        result = Util.getJasonValue(jo, "uploadFileNameAry", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } finally {
                // Runs on success and on failure. fisAudio is opened only in the audio path, so it
                // is closed only when set.
                fis.close();
                if (fisAudio != null) {
                    fisAudio.close();
                }
            }
            return result;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                result = doSingleUpload();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null) {
                CommToast.show(taskNewActivity, R.string.attach_upload_failure, 3000);
            } else {
                /**看当前上传的是什么文件*/
                List<AttachFile> files;

                // The two upload types return different reply shapes, so each has its own Util
                // parser. The image counter goes up only for camera photos, while the voice
                // counter goes up for every successful recording.
                if (imgOrAudio) {
                    files = Util.getFileListByJSONStr(result);
                    if (isTakePhoto) {
                        attachNumImag++;
                    }
                } else {
                    files = Util.getFileListByJSONObjectForDecodeBase64String(result);
                    attachNumVoice++;
                }
                if (files != null && !files.isEmpty()) {
                    /**初始化附件列表*/
                    attachListView.addFiles(files);

                }
                // Checks the shared mFiles and not files, so the area also shows when the list
                // already held earlier attachments.
                if (mFiles.size() > 0) {
                    taskAttachmentLayoutLabel.setVisibility(View.VISIBLE);
                    taskAttachmentLayout.setVisibility(View.VISIBLE);
                    executeScrollDown();
                }
            }
        }
    }

    /**
     * 是否监控者是否显示
     */
    class GetCreateTaskConfigTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;

            try {
                result = TaskManagerWs.getCreateTaskConfig("");
            } catch (OaSocketTimeoutException e) {
                taskNewActivity.alertTimeout(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The loading view is hidden on every outcome, before the flag is applied.
            taskNewActivity.mRlLoading.setVisibility(View.GONE);
            super.onPostExecute(result);
            monitorFlg = result;

            if (monitorFlg) {
                taskControlLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Lets the content field get focus when touched and tracks when the outer scroll view has
     * stopped moving. Once it has stopped, touches on the content stop its parent from
     * intercepting them.
     */
    class MyOntouchLisitener implements OnTouchListener {
        private int lastY = 0;

        /**
         * Used as the what code of this handler's own messages, to tell them apart from others.
         */
        private int touchEventId = -9983761;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                View scroller = (View) msg.obj;
                // Checks scrollY every 5 ms after a scroll-view ACTION_UP. For example, 300, then
                // 340, then 340 calls handleStop at the second 340.
                if (msg.what == touchEventId) {
                    if (lastY == scroller.getScrollY()) {
                        handleStop(scroller);
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                        lastY = scroller.getScrollY();
                    }
                }
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Any down, move or up on the content makes it focusable and focused again, undoing
            // the change made before the input dialogs open.
            if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)
                    && v.getId() == R.id.task_content) {
                taskContent.setFocusableInTouchMode(true);
                taskContent.setFocusable(true);
                taskContent.requestFocus();
                // Once the outer scroll has stopped, the content's parent is told not to take the
                // touch, so drags stay with the content field.
                if (stopScroll) {
                    taskContent.getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && v.getId() == R.id.task_view_scroll_view) {
                handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
            }
            // Returns false so both views still handle the touch themselves, for scrolling and for
            // text editing.
            return false;
        }

        /**
         * 滚动停止
         */
        private void handleStop(Object view) {
            ScrollView view1 = (ScrollView) view;
            stopScroll = true;
        }
    }
}

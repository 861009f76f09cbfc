/*
 * Builds the main module grid and turns taps into navigation. initModules fills titleList and
 * imageList in a fixed order. Each addModule call returns the module's new position, or -1 when
 * the module is turned off, and those positions go into the static index fields. onItemClick
 * compares the tapped position against each field to decide which screen to open. onResume reloads
 * badge counts through ModuleNumTask and rebuilds the adapter with them. The web, attendance and
 * logout tasks call the server off the UI thread and act in onPostExecute; logout ends by stopping
 * the chat thread and exiting the application.
 */
package com.oa8000.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiHrWorkManagerWs;
import com.oa8000.android.dao.MainManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.ui.calendar.CalendarActivity;
import com.oa8000.android.ui.chat.ChatGetMessageThread;
import com.oa8000.android.ui.chat.ChatMain;
import com.oa8000.android.ui.chat.MessageDB;
import com.oa8000.android.ui.contact.ContactMain;
import com.oa8000.android.ui.daily.DailyListActivity;
import com.oa8000.android.ui.doc.DocCenter;
import com.oa8000.android.ui.hrwork.HrWorkMain;
import com.oa8000.android.ui.hrwork.LocationOverlay;
import com.oa8000.android.ui.meeting.MeetingMain;
import com.oa8000.android.ui.message.MessageMain;
import com.oa8000.android.ui.report.ReportCenter;
import com.oa8000.android.ui.task.TaskListActivity;
import com.oa8000.android.ui.trace.TraceShowList;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.GridItemAdapter;
import com.oa8000.android.util.PromptOkCancel;

import java.util.ArrayList;
import java.util.List;

/**
 * 主菜单：按登录时取得的权限显示各模块，模块上显示未读/未办数
 */
public class Main extends BaseAct implements AdapterView.OnItemClickListener {

    /**
     * 各模块在菜单中的位置，顺序与MainManagerWs.getModuleNums一致；未开通的模块为-1
     */
    public static int messageIndex, calendarIndex, traceIndex, fileIndex, addressIndex, meetingIndex,
            chatIndex, dailyIndex, senddocIndex, receivedocIndex, reportIndex, webIndex, taskIndex;

    /**
     * Stays null when onCreate skips building the layout, which is why onResume checks it.
     */
    private GridView mGridView;
    /**
     * titleList and imageList are parallel: entry i in each describes grid cell i, so they must
     * always grow together.
     */
    private final List<String> titleList = new ArrayList<String>();
    private final List<Integer> imageList = new ArrayList<Integer>();
    /** 第一个自定义页面模块的位置 */
    private int htmlStart;
    /** 考勤打卡、签到和修改密码模块的位置 */
    private int attendanceIndex, locationIndex, modifyPsIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state carrying a "quit" string skips all setup, including the chat thread start,
        // and leaves mGridView null.
        if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
            setContentView(R.layout.main);
            ((TextView) findViewById(R.id.main_user_name)).setText(App.USER_NAME);
            mGridView = (GridView) findViewById(R.id.main_grid);
            mGridView.setOnItemClickListener(this);
            initModules();
            // The grid first appears without counts; the counts arrive from the task started in
            // onResume.
            showModules(new ArrayList<String>());
            // 聊天开启时在此开始接收消息，任何界面都能收到
            if (App.chatFlg) {
                // The database and context must be set before start, because the receiving thread
                // uses them.
                ChatGetMessageThread.setMessageDb(MessageDB.getMessageDB(this));
                ChatGetMessageThread.setContext(getApplicationContext());
                ChatGetMessageThread.start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGridView != null) {
            // Runs on every resume, so counts update after the user returns from a module.
            new ModuleNumTask().execute();
        }
    }

    private void initModules() {
        messageIndex = addModule(R.string.main_message, R.drawable.main_message, true);
        calendarIndex = addModule(R.string.main_calendar, R.drawable.main_calendar, true);
        traceIndex = addModule(R.string.main_trace, R.drawable.main_trace, true);
        fileIndex = addModule(R.string.main_file, R.drawable.main_file, true);
        addressIndex = addModule(R.string.main_address, R.drawable.main_address, true);
        meetingIndex = addModule(R.string.main_meeting, R.drawable.main_meeting, true);
        chatIndex = addModule(R.string.main_chat, R.drawable.main_chat, App.chatFlg);
        dailyIndex = addModule(R.string.main_daily, R.drawable.main_daily, App.diaryFlg);
        senddocIndex = addModule(R.string.main_senddoc, R.drawable.main_senddoc, App.showTrace04);
        receivedocIndex = addModule(R.string.main_receivedoc, R.drawable.main_receivedoc, App.showTrace03);
        reportIndex = addModule(R.string.main_report, R.drawable.main_report, App.fileReport);
        webIndex = addModule(R.string.main_web, R.drawable.main_web, true);
        taskIndex = addModule(R.string.main_task, R.drawable.main_task, App.taskFlg);
        // Custom modules fill positions htmlStart to htmlStart plus their count minus one. They
        // are added directly rather than through addModule because they have no index field. Each
        // title is the text before the first underscore, so an entry "A_B" shows as "A".
        htmlStart = titleList.size();
        if (App.htmlModule != null) {
            for (String module : App.htmlModule) {
                titleList.add(module.split("_")[0]);
                imageList.add(R.drawable.main_html);
            }
        }
        // Attendance and location are always shown and come after the custom modules, so their
        // positions move with the number of custom modules.
        attendanceIndex = addModule(R.string.main_attendance, R.drawable.main_attendance, true);
        locationIndex = addModule(R.string.main_location, R.drawable.main_location, true);
        // Only modifyPsIndex starts at -1, so when it is turned off no real tapped position can
        // match it.
        if (App.modifyPsFlg) {
            modifyPsIndex = addModule(R.string.main_modify_ps, R.drawable.main_modify_ps, true);
        }
    }

    /**
     * Example: message, calendar, trace, file, address and meeting get positions 0 to 5. With chat
     * turned off, chatIndex is -1 and daily takes position 6.
     */
    private int addModule(int title, int image, boolean show) {
        if (!show) {
            return -1;
        }
        titleList.add(getString(title));
        imageList.add(image);
        return titleList.size() - 1;
    }

    private void showModules(List<String> msgList) {
        // Rows are one twentieth of the screen height; for example, 1920 pixels gives 96.
        int itemHeight = getResources().getDisplayMetrics().heightPixels / 20;
        // A new adapter is built on every call. Entries in msgList line up by position with
        // titleList.
        mGridView.setAdapter(new GridItemAdapter(titleList, imageList, msgList, null, this, itemHeight));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Enabled modules have distinct positions and disabled ones hold -1, so at most one branch
        // can match a tapped position.
        if (position == messageIndex) {
            startActivity(new Intent(this, MessageMain.class));
        } else if (position == traceIndex || position == senddocIndex || position == receivedocIndex) {
            // One list screen serves three modules, so App.traceMark must record which one before
            // the activity starts.
            App.traceMark = position == traceIndex ? App.TRACE : position == senddocIndex ? App.SENDDOC : App.RECEIVEDOC;
            startActivity(new Intent(this, TraceShowList.class));
        } else if (position == chatIndex) {
            startActivity(new Intent(this, ChatMain.class));
        } else if (position == taskIndex) {
            startActivity(new Intent(this, TaskListActivity.class));
        } else if (position == meetingIndex) {
            startActivity(new Intent(this, MeetingMain.class));
        } else if (position == reportIndex) {
            startActivity(new Intent(this, ReportCenter.class));
        } else if (position == fileIndex) {
            startActivity(new Intent(this, DocCenter.class));
        } else if (position == calendarIndex) {
            startActivity(new Intent(this, CalendarActivity.class));
        } else if (position == addressIndex) {
            startActivity(new Intent(this, ContactMain.class));
        } else if (position == dailyIndex) {
            startActivity(new Intent(this, DailyListActivity.class));
        } else if (position == attendanceIndex) {
            new AttendanceRankTask().execute();
        } else if (position == locationIndex) {
            startActivity(new Intent(this, LocationOverlay.class));
        } else if (position == webIndex) {
            new WebUrlTask().execute();
        } else if (position == modifyPsIndex) {
            startActivity(new Intent(this, ModifyPsActivity.class));
        } else if (position >= htmlStart && App.htmlModule != null && position < htmlStart + App.htmlModule.size()) {
            Intent intent = new Intent(this, TestActivity.class);
            intent.putExtra("count", position - htmlStart);
            startActivity(intent);
        }
    }

    /**
     * 返回键：确认后退出登录并关闭程序
     */
    @Override
    public void onBackPressed() {
        // Logout starts only when the user confirms with OK; cancelling leaves the activity open.
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                new LogoutTask().execute();
            }
        }.show(R.string.prompt, R.string.exit_remind);
    }

    private class ModuleNumTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                return MainManagerWs.getModuleNums();
            } catch (OaSocketTimeoutException e) {
                // A timeout is reported and gives null, and the null result keeps the grid as it
                // is.
                alertTimeout(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Skipping a finishing activity avoids attaching a new adapter to a screen that is
            // closing.
            if (result != null && !isFinishing()) {
                showModules(result);
            }
        }
    }

    private class WebUrlTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                return MainManagerWs.getClientURLStrForPhone();
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            // Only URLs starting with "http", which includes "https", are opened; anything else is
            // ignored without a message.
            if (url != null && url.startsWith("http")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    /**
     * 考勤打卡页面需要在线考勤的级别（"3"时有午间签到），没有开通时不进入
     */
    private class AttendanceRankTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                return HiHrWorkManagerWs.getAttendanceRank();
            } catch (OaSocketTimeoutException e) {
                // 连接错误已提示，不再按未开通处理
                alertTimeout(e);
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the "not
                // enabled" message below never appears after a timeout.
                cancel(false);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String rank) {
            // A null rank that reaches this point came from the server, not from a timeout.
            // Otherwise the rank is passed on under the extra key "rank".
            if (rank == null) {
                CommToast.show(Main.this, R.string.no_online_attendance);
            } else {
                startActivity(new Intent(Main.this, HrWorkMain.class).putExtra("rank", rank));
            }
        }
    }

    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                MainManagerWs.logout();
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
            }
            // Always returns null, so onPostExecute runs and the application exits even if the
            // server logout timed out.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The chat receiver started in onCreate is stopped before the application exits.
            ChatGetMessageThread.stop();
            OaApplication.getInstance().exit(true);
        }
    }
}

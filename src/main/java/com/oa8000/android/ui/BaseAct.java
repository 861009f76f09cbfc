/*
 * Base activity for the app's portrait screens: it checks the network and the stored login session
 * at startup, sends the user to Login when the session cannot be restored, and registers each
 * instance with OaApplication and App.baseAct. A HomeWatcher pauses the chat receive thread on
 * home, lock or incoming call, and onResume restarts it. TimeOutHandler, created in onCreate,
 * shows connection and kick-off messages on the thread that created it, fed by alertTimeout.
 * Subclasses call setContentView before initFooterView or initLoadingView, and override doBack,
 * backHome, refresh and onBackPressed to give the shared back, home and retry plumbing its effect.
 */
package com.oa8000.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.ui.chat.ChatGetMessageThread;
import com.oa8000.android.ui.chat.HomeWatcher;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.Util;

/**
 * Hardware back is ignored here; subclasses must route it to back() themselves.
 */
public class BaseAct extends Activity implements HomeWatcher.OnHomePressedListener {
    /**
     * 连接异常
     */
    public static int TIME_OUT_EXCEPTION = 0;
    /**
     * IM踢下线
     */
    public static int CHAT_KICK_OFF = 1;
    /**
     * 自定义消息提示
     */
    public static int DEFINE_EXCEPTION = 2;

    /**
     * Created in onCreate only when the "quit" check passes, so alertTimeout calls need onCreate
     * to have run first.
     */
    private TimeOutHandler timeoutHandler;

    public RelativeLayout mRlLoading;
    public Button mBtnLoading;
    public ProgressBar mPbLoading;
    public ImageButton mIbLoading;
    public ImageView mIvLoading;
    public TextView mTvLoading;

    /**
     * 左边布局
     */
    public RelativeLayout backLayout;
    /**
     * 同意布局
     */
    public RelativeLayout agreeLayout;

    /**
     * OA布局
     */
    public RelativeLayout oaLayout;

    /**
     * 左边返回图标
     */
    public Button backBtn;

    /**
     * 同意按钮
     */
    public Button agreeBtn;

    /**
     * OA按钮
     */
    public Button oaBtn;

    /**
     * 右侧图标
     */
    public ImageView footerRightImge;

    /**
     * When true, back() goes straight to doBack; when false it asks the user to confirm first.
     */
    public boolean mBackNoPrompt = true;

    /**
     * Created at the end of onCreate; an early return leaves it null.
     */
    private HomeWatcher homeWatcher;

    /**
     * Subclasses repeat the "quit" check on their own bundle before building their views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle already holding "quit" skips all setup, including registration, the handler and
        // the home watcher.
        if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
            //保存当前activity
            App.baseAct = BaseAct.this;
            // Runs before any layout is set, so the soft keyboard starts hidden on every screen.
            hideSoftInput(this);
            OaApplication.getInstance().addActivity(BaseAct.this);
            //消息提示
            timeoutHandler = new TimeOutHandler();

            // A null bundle is replaced by a fresh local one so the keys below can be read and
            // written; the caller's reference is not changed.
            if (savedInstanceState == null)
                savedInstanceState = new Bundle();
            // A "login" marker skips the network and session checks once and is removed.
            if (savedInstanceState.get("login") != null)
                savedInstanceState.remove("login");
            else {
                //检查网络的连通性
                if (!Util.checkNetworkConnect(this)) {
                    CommToast.show(this, R.string.error_message, 1);
                    // Returning here also skips creating the home watcher, which onDestroy allows
                    // for.
                    return;
                }
                //检查用户信息文件是否存在异常
                if (App.LOGIN_S_ID == null || "".equals(App.LOGIN_S_ID.trim())) {
                    //读取配置文件
                    getConfigUserDate();
                    //检查数据是否有丢失，为null或空
                    if (App.LOGIN_S_ID == null || "".equals(App.LOGIN_S_ID.trim())) {
                        // Marks the local bundle before the blocking dialog; the dialog cannot be
                        // cancelled, so the only way out is its button.
                        savedInstanceState.putString("quit", "quit");
                        new AlertDialog.Builder(BaseAct.this)
                                .setCancelable(false)
                                .setTitle("警告")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(getResources().getString(R.string.check_userinfo_data_miss))
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                //返回登陆
                                                Intent intent = new Intent(BaseAct.this, Login.class);
                                                // NEW_TASK is needed because Login is started
                                                // through the application context, not this
                                                // activity.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getApplicationContext().startActivity(intent);
                                                //finish
                                                finish();
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                    //未设置自动登陆时跳转到登陆
                    if (App.LOGIN_S_ID != null && !"".equals(App.LOGIN_S_ID.trim()) && !App.AUTO_LOGIN) {
                        // The session was restored from preferences, but without auto login the
                        // user must sign in again, so the stored user ID is cleared first.
                        Intent intent = new Intent(BaseAct.this, Login.class);
                        App.USER_ID = null;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        finish();
                    }
                }
            }
            // Every listener callback that fires (home, lock, incoming call) ends in pausing the
            // chat thread.
            homeWatcher = new HomeWatcher(this);
            homeWatcher.startWatch();
            homeWatcher.setOnHomePressedListener(BaseAct.this);
        }
    }

    /**
     * Copies the saved session and server settings from the private "configFile" preferences into
     * App statics; a missing key becomes "" for strings and false for flags, so the caller's
     * empty-ID check also catches a missing file.
     */
    private void getConfigUserDate() {
        //读取配置文件
        SharedPreferences spConfig = BaseAct.this.getSharedPreferences("configFile", MODE_PRIVATE);
        //用户ID
        App.USER_ID = spConfig.getString("App.USER_ID", "");
        //用户姓名
        App.USER_NAME = spConfig.getString("App.USER_NAME", "");
        //用户密码不写入配置文件，这里恢复为空
        App.USER_PW = spConfig.getString("App.USER_PW", "");
        //服务器ID
        App.LOGIN_S_ID = spConfig.getString("App.LOGIN_S_ID", "");
        //百度ID（android唯一）
        App.BAIDU_ID = spConfig.getString("App.BAIDU_ID", "");
        //是否启动百度推送
        App.USE_BAIDU_PUSH = spConfig.getBoolean("App.USE_BAIDU_PUSH", false);
        //百度key
        App.API_KEY = spConfig.getString("App.API_KEY", "");
        //是否等待
        App.showTrace03 = spConfig.getBoolean("App.showTrace03", false);
        //是否等待结束
        App.showTrace04 = spConfig.getBoolean("App.showTrace04", false);
        //文件报错(上传服务器)
        App.fileReport = spConfig.getBoolean("App.fileReport", false);
        //域名
        App.BASE_URL = spConfig.getString("App.BASE_URL",  "");
        //域
        App.BASE_DOMAIN = spConfig.getString("App.BASE_DOMAIN", "");
        //key
        App.BASE_KEY = spConfig.getString("App.BASE_KEY", "");
        //是否自动登陆
        App.AUTO_LOGIN = spConfig.getBoolean("App.AUTO_LOGIN", false);
        //聊天标志
        App.chatFlg = spConfig.getBoolean("App.chatFlg", false);
    }

    /**
     * 获取到消息处理器
     *
     * @return TimeoutHandle
     */
    public TimeOutHandler getTimeOutHandler() {
        return timeoutHandler;
    }

    /**
     * Needs a layout containing rl_loading, pb_loading and iv_loading; the retry control is looked
     * up by the iv_loading id but held as a Button.
     */
    public void initLoadingView() {
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mPbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mBtnLoading = (Button) findViewById(R.id.iv_loading);
    }

    /**
     * Returns false at once without waiting for the user: OK opens wireless settings and finishes,
     * cancel just finishes.
     */
    protected boolean checkNet() {
        boolean flag;
        if (!Util.checkNetworkConnect(this)) {
            flag = false;
            new PromptOkCancel(this) {
                @Override
                protected void onOk() {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    finish();
                }

                @Override
                protected void onCancel() {
                    finish();
                }
            }.show(R.string.prompt, R.string.set_network_conn);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 异常
     *
     * @param e OaSocketTimeoutException
     */
    public void alertTimeout(OaSocketTimeoutException e) {
        //消息处理器对象实例化
        Message message = timeoutHandler.obtainMessage();
        // 0 matches TIME_OUT_EXCEPTION; the message goes through the handler so this can be called
        // from a worker thread and the toast still appears on the handler's thread.
        message.what = 0;
        message.obj = e;
        timeoutHandler.sendMessage(message);
    }

    /**
     * 异常
     *
     * @param msg String
     */
    public void alertTimeout(String msg) {
        //消息处理器对象实例化
        Message message = timeoutHandler.obtainMessage();
        // 2 matches DEFINE_EXCEPTION; the string is shown as given.
        message.what = 2;
        message.obj = msg;
        timeoutHandler.sendMessage(message);
    }

    /**
     * 初始化公共Footer,各Action中使用方法，首先调用setContentView(R.layout.xxxx)，
     * 然后调用initFooterView()进行初始化，之后可以按照需求对Footer上的各个控件进行相应的处理
     */
    public void initFooterView() {
        // Must come after setContentView, since each view is looked up in the current layout.
        backLayout = (RelativeLayout) findViewById(R.id.footer_left_layout);
        agreeLayout = (RelativeLayout) findViewById(R.id.footer_right1_layout);
        oaLayout = (RelativeLayout) findViewById(R.id.footer_right2_layout);

        backBtn = (Button) findViewById(R.id.footer_left);
        agreeBtn = (Button) findViewById(R.id.footer_right1);
        oaBtn = (Button) findViewById(R.id.footer_right2);
        footerRightImge = (ImageView) findViewById(R.id.footer_right2_imge);
    }

    /**
     * Needs initLoadingView to have run, otherwise the loading layout field is null.
     */
    protected void initLoadingHide() {
        mRlLoading.setVisibility(View.GONE);
    }

    /**
     * Failure state shows the retry control instead of the spinner and makes back skip the confirm
     * prompt.
     */
    protected void setLoadFailView() {
        mBackNoPrompt = true;
        mRlLoading.setVisibility(View.VISIBLE);
        mPbLoading.setVisibility(View.GONE);
        mBtnLoading.setVisibility(View.VISIBLE);
        mBtnLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPbLoading.setVisibility(View.VISIBLE);
                mBtnLoading.setVisibility(View.GONE);
                // Swaps back to the spinner and calls refresh(), which does nothing unless a
                // subclass overrides it.
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only requests portrait when it is not already set, so a screen already in portrait is
        // not asked again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //如果有消息正在接收，重启消息接收线程
        ChatGetMessageThread.restart();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Both paths end in doBack, so a subclass changes what back does by overriding doBack.
     */
    protected void back() {
        if (mBackNoPrompt) doBack();
        else
            new PromptOkCancel(this) {

                @Override
                protected void onOk() {
                    doBack();
                }
            }.show(R.string.prompt, R.string.decide_do_back);
    }

    public void executePublicDoBack() {
        doBack();
    }

    /**
     * Only sets the exit animation; it does not finish, so a subclass that wants to close must
     * override it.
     */
    protected void doBack() {
        // 动画效果
        overridePendingTransition(R.anim.return_back_in, R.anim.return_back_out);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Public wrappers let other classes start the protected back and home flows.
     */
    public void executePublicBackHome() {
        backHome();
    }

    /**
     * Starts Main, finishes this screen, then calls OaApplication exit with false.
     */
    protected void backHome() {
        startActivity(new Intent(this, Main.class));
        //本类重启
        finish();
        //动画效果
        overridePendingTransition(R.anim.return_back_in, R.anim.return_back_out);
        //模拟点击退出按钮
        OaApplication.getInstance().exit(false);
    }

    /**
     * Retry hook for setLoadFailView; empty here.
     */
    protected void refresh() {
    }

    /**控制点击空白位置隐藏键盘
     */

    private boolean hideSoftAuto = true;// 默认 点击空白位置自动隐藏键盘
    /**
     * Only the finger-up of a touch is checked, and the event is always passed on, so hiding the
     * keyboard never consumes a touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(hideSoftAuto){
            //点击空白位置 隐藏软键盘
            if(ev.getAction() == MotionEvent.ACTION_UP){
                View v = getCurrentFocus();
                // Focus must be on an EditText and the touch outside it; tapping inside the field
                // leaves the keyboard open.
                if ( isShouldHideInput(v, ev)) {
                    hideSoftInput(v.getWindowToken());
                }

            }
        }

        return super.dispatchTouchEvent(ev);
    }
    public void setHideSoftAuto(boolean hideSoftAuto) {
        this.hideSoftAuto = hideSoftAuto;
    }

    /**
     * 判断是点击的否为输入框
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Any other focus, or no focus, returns false so the keyboard is left alone.
        if(v!=null && (v instanceof EditText)){
            //获取输入框当前的location位置
            int[] leftTop = { 0, 0 };
            // The field's window position is compared with the touch coordinates; e.g. a field at
            // (20,100) sized 200x50 spans x 20..220 and y 100..150, so a touch at (230,120) is
            // outside and returns true.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            return !(event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom);
        }
        return false;
    }
    /**
     * 各种收起软键盘
     * @param token
     */
    private void hideSoftInput(IBinder token){
        // A null token means no window to act on, so nothing is hidden.
        if(token!=null){
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im .hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Activity入场时隐藏软键盘
     * @param activity
     */
    public static void hideSoftInput(Activity activity){
        // Static so any Activity can use it; it sets the window's input mode rather than closing a
        // keyboard that is already open.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Each of these callbacks except the long press pauses the chat thread; onResume restarts it
     * when the user returns.
     */
    @Override
    public void onHomePressed() {
        executeOnPause();
    }

    @Override
    public void onHomeLongPressed() {

    }

    @Override
    public void onTellPhoneCallIn() {
        executeOnPause();
    }

    @Override
    public void onLockPressed() {
        executeOnPause();
    }

    private void executeOnPause(){
        System.out.println("进入到暂停。。");
        ChatGetMessageThread.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate may return before the watcher is created
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which is
     * onCreate's thread, so the toasts and dialog below run there.
     */
    public class TimeOutHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //消息处理器处理消息
            if (msg.what == TIME_OUT_EXCEPTION) {

                OaSocketTimeoutException e = (OaSocketTimeoutException) msg.obj;
                // Statuses 0 to 3 each have their own string; any other status falls to default
                // and shows the same text as 2.
                switch (e.status) {
                    case 0:
                        CommToast.show(BaseAct.this, getResources().getString(R.string.connect_time_out), 1);
                        break;
                    case 1:
                        CommToast.show(BaseAct.this, getResources().getString(R.string.connect_server_error), 1);
                        break;
                    case 2:
                        CommToast.show(BaseAct.this, getResources().getString(R.string.connect_fail), 1);
                        break;
                    case 3:
                        CommToast.show(BaseAct.this, getResources().getString(R.string.connect_server_data_fault), 1);
                        break;
                    default:
                        CommToast.show(BaseAct.this, getResources().getString(R.string.connect_fail), 1);
                }
            } else if (msg.what == CHAT_KICK_OFF) {
                // Any exception while building or showing the kick-off dialog is caught and
                // dropped.
                try {
                    new AlertDialog.Builder(BaseAct.this).setMessage("您的账号已经在别的设备登陆\n无法正常接收到聊天数据").
                            setCancelable(false)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } catch (Exception e) {

                }
            } else if (msg.what == DEFINE_EXCEPTION) {
                String sb = (String) msg.obj;
                CommToast.show(BaseAct.this, sb, 1);
            }
        }

    }
}

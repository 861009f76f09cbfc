/*
 * Shows a splash image pinned to the bottom centre of the screen, waits three seconds on a
 * background thread, then either opens the Login screen or, when the saved "passCheckStr" flag is
 * set and the network check passes, logs in again with the saved credentials. The login request is
 * built on the main thread by doLogin, reached through MyHandler, and sent by ShortUITask. On
 * success the JSON reply fills App's static fields, Main is opened and saveConfig copies those
 * fields into "configFile". Every failure path ends on the Login screen. The fields sp and auto
 * are written in onCreate and read later by the background thread and doLogin.
 */
package com.oa8000.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiUserInfoWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Logo;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseAct {

    private int screenHeight;
    private int screenWidth;
    private Logo logo;
    private MyHandler handler;
    SharedPreferences sp;
    boolean auto,autoLogin;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The bundle goes to BaseAct.onCreate with a "login" entry; creating one when it is null
        // lets that entry be present on a first launch too.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("login", "login");
        super.onCreate(savedInstanceState);

        // Android only accepts requestWindowFeature before setContentView, so this call has to
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);
        //得到屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //欢迎图片的底部边距
        int itemHeight = screenHeight / 15;

        ImageView img = (ImageView) findViewById(R.id.main_welcome);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParam.setMargins(0,0,0,itemHeight);
        img.setLayoutParams(layoutParam);

        sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
        // The background thread reads this flag, and doLogin copies it into App.AUTO_LOGIN; when
        // the key is absent it is false, so the splash goes straight to Login.
        auto = sp.getBoolean("passCheckStr",false);

        handler = new MyHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //休眠3秒
                    Thread.sleep(3000);
                    // Stops here if the activity was finished during the wait, for example after
                    // the back-button prompt was confirmed.
                    if (SplashActivity.this.isFinishing()) {
                        return;
                    }
                    if(auto) {
                        // The login is not started on this thread; an empty message hands the work
                        // to MyHandler, so doLogin and the AsyncTask start on the main thread.
                        if(Util.checkNetworkConnect(SplashActivity.this)) {
                            //给主线程发送消息
                            handler.sendEmptyMessage(0);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // These activities are started from the application context, which is
                            // not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed.
                            getApplicationContext().startActivity(intent);
                            SplashActivity.this.finish();
                        }

                    } else {
                        Intent intent = new Intent(SplashActivity.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        SplashActivity.this.finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Created in onCreate on the main thread, so it handles messages on that thread's looper; it
     * ignores msg.what and always calls doLogin.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            System.out.println("通知到主线程了。。");
            doLogin();
        }
    }

    private void doLogin() {

        String url = sp.getString("httpServerStr","").toString().trim();
        if (url.contains("http://")) {
            url = url.replace("http://", "");
            App.setBaseUrl("http://", url);
        } else if (url.contains("https://")) {
            url = url.replace("https://", "");
            App.setBaseUrl("https://", url);
        } else if (sp.getBoolean("httpsCheckStr",false)) {
            App.setBaseUrl("https://", url);
        } else {
            App.setBaseUrl("http://", url);
        }

        logo = new Logo(this);
        String id = sp.getString("cardNumStr","").toString().trim();
        String pwd = sp.getString("passwordStr","");

        String deviceId = sp.getString("DeviceId","");
        // An empty saved "DeviceId" falls back to Util.getDeviceId.
        if (deviceId.length() == 0) {
            App.DEVICE_ID = Util.getDeviceId(this);
        } else{
            App.DEVICE_ID = deviceId;
        }
        if (auto) {
            App.AUTO_LOGIN = true;
        } else {
            App.AUTO_LOGIN = false;
        }

        System.out.println("执行异步线程登录。。。");

        // 异步
        ShortUITask shortUI = new ShortUITask();

        shortUI.execute(id, pwd, url);
    }

    /**
     * The parameters arrive in the order id, password, url, as given by doLogin's execute call.
     */
    class ShortUITask extends AsyncTask<String, String, String> {
        String id;
        String pwd;
        String url;

        @Override
        protected String doInBackground(String... params) {
            id = params[0];
            pwd = params[1];
            url = params[2];
            try {
                String result = HiUserInfoWs.getWapLogin(id, pwd);
                App.isGroupFlag = HiUserInfoWs.isGroup();
                return result;
            } catch (OaSocketTimeoutException e) {

                // 连接超时，onPostExecute进入登录界面
                alertTimeout(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // 返回内容含会话信息，只输出是否有返回
            System.out.println("。。。"+(result != null));
            if (result == null) {
                Intent intent = new Intent(SplashActivity.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                SplashActivity.this.finish();
                return;
            }

            try {
                JSONObject json = new JSONObject(result);
                String type;
                // A reply without "type" counts as "0", which takes the failure branch.
                type = Util.getJasonValue(json, "type", "0");
                if ("0".equals(type)) {
                    //            登录验证发生错误或服务器发生错误
                    HiUserInfoWs.CONNECT_WEB_SERVICE_FAILURE = Util.getJasonValue(json, "info", null);
                    CommToast.show(SplashActivity.this, Util.getJasonValue(json, "info", null));
                    // 进入登录界面
                    Intent intent = new Intent(SplashActivity.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                    SplashActivity.this.finish();
                } else {
                    // 登陆后获取参数
                    App.USER_ID = Util.getJasonValue(json, "userId", "");
                    App.USER_NAME = Util.getJasonValue(json, "userName", "");
                    App.USER_PW = pwd;
                    App.LOGIN_S_ID = Util.getJasonValue(json, "info", "");
                    App.BAIDU_ID = Util.getJasonValue(json, "baiduUserId", "");
                    // Each flag is true only when the reply holds exactly "true"; a missing key
                    // gives false, except diaryFlg, whose default makes a missing key true.
                    App.USE_BAIDU_PUSH = "true".equals(Util.getJasonValue(json,"useBaiduPush",""));
                    App.API_KEY = Util.getJasonValue(json, "apiKey", "");
                    App.showTrace03 = "true".equals(Util.getJasonValue(json, "trace03", ""));
                    App.showTrace04 = "true".equals(Util.getJasonValue(json, "trace04", ""));
                    App.fileReport = "true".equals(Util.getJasonValue(json, "fileReport", ""));

                    App.chatFlg = "true".equals(Util.getJasonValue(json, "chatFlg", ""));
                    App.taskFlg = "true".equals(Util.getJasonValue(json, "taskFlg", ""));
                    App.diaryFlg = "true".equals(Util.getJasonValue(json, "diaryFlg", "true"));
                    App.systemVerson = Util.getJasonValue(json, "systemVerson", "");

                    // The chat settings compare against "1". Without "chatSetup", the App chat
                    // fields keep their earlier values.
                    if (json.has("chatSetup")) {
                        JSONObject chatSetup = json.getJSONObject("chatSetup");

                        App.isChatPush = "1".equals(Util.getJasonValue(chatSetup, "acceptNotificationFlg", ""));
                        App.isChatPushBeep = "1".equals(Util.getJasonValue(chatSetup, "ringNotificationFlg", ""));
                        App.isChatPushGroupBeep = "1".equals(Util.getJasonValue(chatSetup, "groupRemindFlg", ""));
                        App.isAcceptChatFromClientFlg = "1".equals(Util.getJasonValue(chatSetup, "acceptChatFromClientFlg", ""));
                        App.isAcceptChatFromWapFlg = "1".equals(Util.getJasonValue(chatSetup, "acceptChatFromWapFlg", ""));
                    }

                    // hasModifyPsFlg records only whether the key was present; modifyPsFlg is
                    // assigned only in that case.
                    if (json.has("passwordModifyFlg")) {
                        App.hasModifyPsFlg = true;
                        App.modifyPsFlg = "true".equals(Util.getJasonValue(json, "passwordModifyFlg", "true"));
                    } else {
                        App.hasModifyPsFlg = false;
                    }

                    // 自定义页面模块
                    if (json.has("htmlModule")) {
                        // Each entry is cast to String; a non-string entry throws, and the catch
                        // below then opens Login. App.htmlModule is replaced only when the key is
                        // present.
                        JSONArray jar = json.getJSONArray("htmlModule");
                        App.htmlModule = new ArrayList<String>();
                        for (int i = 0; i < jar.length(); i++) {
                            App.htmlModule.add((String) jar.get(i));
                        }
                    }
                    // 调转到 主界面
                    Intent intent = new Intent(SplashActivity.this, Main.class);
                    // Started from this activity's own context, so no new-task flag is added here.
                    startActivity(intent);
                    // 完成
                    SplashActivity.this.finish();
                    // finish() does not end this method, so the settings are still written after
                    // Main has been started.
                    saveConfig();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Intent intent = new Intent(SplashActivity.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                SplashActivity.this.finish();
            }
        }
    }

    private void saveConfig() {
        Util.setAppBaseKey();
        // This local sp shadows the field, so only "configFile" is changed and "loginFile" is left
        // as it is.
        SharedPreferences sp = getSharedPreferences("configFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear() runs before the puts, so after commit the file holds only the values written
        // below.
        editor.clear();

        editor.putString("App.USER_ID", App.USER_ID);
        editor.putString("App.USER_NAME", App.USER_NAME);
        editor.putString("App.LOGIN_S_ID", App.LOGIN_S_ID);
        editor.putString("App.BAIDU_ID", App.BAIDU_ID);
        editor.putBoolean("App.USE_BAIDU_PUSH", App.USE_BAIDU_PUSH);
        editor.putString("App.API_KEY", App.API_KEY);
        editor.putBoolean("App.showTrace03", App.showTrace03);
        editor.putBoolean("App.showTrace04", App.showTrace04);
        editor.putBoolean("App.fileReport", App.fileReport);

        editor.putString("App.BASE_URL", App.BASE_URL);
        editor.putString("App.BASE_DOMAIN", App.BASE_DOMAIN);
        editor.putString("App.BASE_KEY", App.BASE_KEY);
        editor.putBoolean("App.AUTO_LOGIN", App.AUTO_LOGIN);

        editor.putBoolean("App.chatFlg", App.chatFlg);

        // commit() writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }

    /**
     * 返回键按下 提示退出程序
     */
    @Override
    public void onBackPressed() {
        new PromptOkCancel(SplashActivity.this) {
            @Override
            protected void onOk() {
                SplashActivity.this.finish();
                // When the prompt is confirmed, this screen is finished and then OaApplication's
                // exit is called with true.
                OaApplication.getInstance().exit(true);
            }
        }.show(R.string.prompt, R.string.exit_remind);
    }
}

/*
 * Runs the sign-in screen: it restores the saved server address, account number, checkbox states
 * and logo from the "loginFile" preferences, then on a tap checks that the three fields are
 * filled. It builds the base URL from the typed address and starts ShortUITask, which calls the
 * login web service off the main thread and copies the returned JSON into static App fields. On
 * success the task rewrites "loginFile" with what was entered, opens Main, finishes this screen
 * and stores session values in "configFile" through saveConfig. The back key asks for confirmation
 * before the whole application exits.
 */
package com.oa8000.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiUserInfoWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Logo;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.UpdateManager;
import com.oa8000.android.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class Login extends BaseAct implements View.OnClickListener {

    private static final String SMALL_LOGO_PATH = "small_logo_path";
    private static final String BIG_LOGO_PATH = "big_logo_path";

    public static final int MENU_PWD_BACK = Menu.FIRST;    //忘记密码菜单键
    public static final int MENU_HELP = Menu.FIRST + 1;    //帮助菜单键
    public static final int MENU_EXIT = Menu.FIRST + 2;    //退出
    EditText httpServerET;
    EditText oaNumET;
    EditText passwordET;
    CheckBox httpsCK;
    CheckBox passCK;
    private Button btn_login;
    SharedPreferences sp;
    private LinearLayout mLlWaiting;
    ShortUITask mLoginTask = null;
    UpdateManager manager = new UpdateManager(Login.this);    //更新
    private ImageView mIvLogo;
    private Logo logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "login" marker is put into the bundle before super.onCreate so the base class
        // receives it, and any leftover "quit" entry is removed first; a null bundle is replaced
        // with a new one so the marker can always be added.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        } else if (savedInstanceState.getString("quit") != null) {
            savedInstanceState.remove("quit");
        }
        savedInstanceState.putString("login", "login");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        // Stores only the country part of the current locale, for example "CN", not the language
        // code.
        App.LANGUAGE = this.getResources().getConfiguration().locale.getCountry();

        initView();
    }

    private void initView() {
        logo = new Logo(this);
        mLlWaiting = (LinearLayout) findViewById(R.id.ll_login_waiting);
        passCK = (CheckBox) this.findViewById(R.id.check_pass);
        httpsCK = (CheckBox) this.findViewById(R.id.check_https);
        passwordET = (EditText) this.findViewById(R.id.et_oaPwd);
        httpServerET = (EditText) this.findViewById(R.id.et_oaServer);
        oaNumET = (EditText) this.findViewById(R.id.et_oaNum);
        btn_login = (Button) this.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        // Reads the same keys that ShortUITask.onPostExecute writes after a successful login, so
        // the fields show the last address and account that worked.
        sp = getSharedPreferences("loginFile", MODE_PRIVATE);
        httpServerET.setText(sp.getString("httpServerStr", ""));
        oaNumET.setText(sp.getString("cardNumStr", ""));

        mIvLogo = (ImageView) findViewById(R.id.image_logo);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin grows by one pixel per ten pixels of screen height above 800 and shrinks
        // below it, with integer division: height 1280 gives 60 + 48 = 108, 854 gives 60 + 5 = 65,
        // 480 gives 60 - 32 = 28.
        params.setMargins(0, 60 + (screenHeight - 800) / 10, 0, 0);//不让LOGO挨着边
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mIvLogo.setLayoutParams(params);

        // The remember-password flag decides further down whether the saved password is put back
        // into the field.
        boolean passCheckBol = sp.getBoolean("passCheckStr", false);
        passCK.setChecked(passCheckBol);
        httpsCK.setChecked(sp.getBoolean("httpsCheckStr", false));

        //从登陆页面获取机器ID,首选deviceId,失败再选android_id
        App.DEVICE_ID = Util.getDeviceId(this);
        // The device id is tried first and the Android id is used only when it comes back null;
        // onPostExecute saves the chosen value under "DeviceId".
        if (App.DEVICE_ID == null) {
            App.DEVICE_ID = Util.getAndroidId(this);
        }
        if (passCheckBol) {
            passwordET.setText(sp.getString("passwordStr", ""));
        }
        // Both logo paths default to "" and the image is replaced only when a big logo path was
        // saved; the same values are written back on every successful login.
        App.bigLogoPath = sp.getString(BIG_LOGO_PATH, "");
        App.smallLogoPath = sp.getString(SMALL_LOGO_PATH, "");
        if (!App.bigLogoPath.equals("")) {
            Util.setLogo(mIvLogo, App.bigLogoPath, R.drawable.logo);
        }

        TextView verson = (TextView) findViewById(R.id.verson);
        String version = getVersionName();
        verson.setText("版本号:" + version);
    }

    /**
     * Returns the versionName from the package manager, or "" when the package lookup throws
     * NameNotFoundException.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名

        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        // Taps that SingleClickSync reports as a fast double click are ignored, so one press
        // cannot start two login tasks.
        if (!SingleClickSync.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_login:
                    // Fields are checked in the order server, account, password; only the first
                    // empty one is reported, with a three-second toast, and nothing is sent.
                    if (httpServerET.getText().length() == 0) {
                        CommToast.show(this, R.string.login_lost_server, 3 * 1000);
                    } else if (oaNumET.getText().length() == 0) {
                        CommToast.show(this, R.string.login_lost_name, 3 * 1000);
                    } else if (passwordET.getText().length() == 0) {
                        CommToast.show(this, R.string.login_lost_pw, 3 * 1000);
                    } else {
                        //创建附件所需目录
                        prepareDownloadFolder();
                        if (checkNet()) {
                            doLogin();
                        }
                    }
                    break;
            }
        }
    }

    //创建目录[附件所需]
    private void prepareDownloadFolder() {
        // Works only when external storage is mounted; a plain file that holds the folder name is
        // deleted and replaced by a directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), App.APP_DIR_NAME);
            if (!file.exists()) {
                file.mkdir();
                App.Logger.e("HTOA DEBUG TAG:", "mkdir_success");
            } else {
                if (!file.isDirectory()) {
                    file.delete();
                    file.mkdir();
                    App.Logger.e("HTOA DEBUG TAG:", "mkdir_success");
                }
            }
        }
    }

    private void doLogin() {

        String myHttpServerStr = httpServerET.getText().toString().trim();
        if (myHttpServerStr.contains("http://")) {
            myHttpServerStr = myHttpServerStr.replace("http://", "");
            App.setBaseUrl("http://", myHttpServerStr);
        } else if (myHttpServerStr.contains("https://")) {
            myHttpServerStr = myHttpServerStr.replace("https://", "");
            App.setBaseUrl("https://", myHttpServerStr);
        } else {
            if (httpsCK.isChecked()) {
                App.setBaseUrl("https://", myHttpServerStr);
            } else {
                App.setBaseUrl("http://", myHttpServerStr);
            }
        }

        // AUTO_LOGIN follows the remember-password checkbox at the moment of login.
        if (passCK.isChecked()) {
            App.AUTO_LOGIN = true;
        } else {
            App.AUTO_LOGIN = false;
        }

        // The waiting overlay is raised above the form and stays visible until onPostExecute hides
        // it or the screen is finished.
        mLlWaiting.bringToFront();
        mLlWaiting.setVisibility(View.VISIBLE);
        String ID = oaNumET.getText().toString().trim();
        String PW = passwordET.getText().toString().trim();
        mLoginTask = new ShortUITask();

        mLoginTask.execute(ID, PW, myHttpServerStr);

    }

    /**
     * Encodes the outcome in the returned string: null means a timeout already reported by
     * alertTimeout, "" means the reply could not be handled, a value equal to
     * CONNECT_WEB_SERVICE_FAILURE is the server's refusal message, and anything else is the raw
     * JSON of a successful login.
     */
    private class ShortUITask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String ID = params[0];
            String PW = params[1];

            String result;
            try {
                result = HiUserInfoWs.getWapLogin(ID, PW);
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
                return null;
            }
            //登录从服务端返回用户相关信息，自动登录需要用到session key和baidu
            JSONObject json = null;
            try {
                json = new JSONObject(result);
                // A missing "type" defaults to "0", so a reply without it is treated as a refused
                // login.
                String type = Util.getJasonValue(json, "type", "0");
                if ("0".equals(type)) {
                    // The refusal text is kept in a static field so onPostExecute can recognise it
                    // by equality and show it as the toast text.
                    HiUserInfoWs.CONNECT_WEB_SERVICE_FAILURE = Util.getJasonValue(json, "info", "");
                    result = HiUserInfoWs.CONNECT_WEB_SERVICE_FAILURE;
                    return result;
                } else {
                    App.USER_ID = Util.getJasonValue(json, "userId", "");
                    App.USER_NAME = Util.getJasonValue(json, "userName", "");
                    // The password kept in App is the trimmed field text passed in as params[1].
                    App.USER_PW = PW;
                    App.LOGIN_S_ID = Util.getJasonValue(json, "info", "");
                    App.BAIDU_ID = Util.getJasonValue(json, "baiduUserId", "");
                    App.USE_BAIDU_PUSH = "true".equals(Util.getJasonValue(json, "useBaiduPush", ""));
                    App.API_KEY = Util.getJasonValue(json, "apiKey", "");
                    App.showTrace03 = "true".equals(Util.getJasonValue(json, "trace03", ""));
                    App.showTrace04 = "true".equals(Util.getJasonValue(json, "trace04", ""));
                    App.fileReport = "true".equals(Util.getJasonValue(json, "fileReport", ""));
                    App.chatFlg = "true".equals(Util.getJasonValue(json, "chatFlg", ""));
                    App.taskFlg = "true".equals(Util.getJasonValue(json, "taskFlg", ""));
                    // Unlike the other flags, diaryFlg falls back to "true", so the diary stays
                    // enabled when the server omits it.
                    App.diaryFlg = "true".equals(Util.getJasonValue(json, "diaryFlg", "true"));
                    App.systemVerson = Util.getJasonValue(json, "systemVerson", "");

                    // Chat settings use "1" for on, not "true"; when chatSetup is absent the
                    // earlier App values are left unchanged.
                    if (json.has("chatSetup")) {
                        JSONObject chatSetup = json.getJSONObject("chatSetup");
                        App.isChatPush = "1".equals(Util.getJasonValue(chatSetup, "acceptNotificationFlg", ""));
                        App.isChatPushBeep = "1".equals(Util.getJasonValue(chatSetup, "ringNotificationFlg", ""));
                        App.isChatPushGroupBeep = "1".equals(Util.getJasonValue(chatSetup, "groupRemindFlg", ""));
                        App.isAcceptChatFromClientFlg = "1".equals(Util.getJasonValue(chatSetup, "acceptChatFromClientFlg", ""));
                        App.isAcceptChatFromWapFlg = "1".equals(Util.getJasonValue(chatSetup, "acceptChatFromWapFlg", ""));
                    }

                    //更改密码权限
                    if (json.has("passwordModifyFlg")) {
                        App.hasModifyPsFlg = true;
                        App.modifyPsFlg = ("true".equals(Util.getJasonValue(json, "passwordModifyFlg", "true")));
                    } else {
                        App.hasModifyPsFlg = false;
                    }
                    // The module list is replaced only when the key exists; a non-string element
                    // makes the cast throw, which the catch below turns into "".
                    if (json.has("htmlModule")) {
                        JSONArray jar = json.getJSONArray("htmlModule");
                        App.htmlModule = new ArrayList<String>();
                        for (int i = 0; i < jar.length(); i++) {
                            App.htmlModule.add((String) jar.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or reading the JSON, including a non-JSON reply,
                // becomes "", shown as an unknown-exception toast.
                return "";
            }
            try {
                // The group flag is fetched with a second call only after a successful parse; a
                // timeout here also returns null, so the login does not complete.
                App.isGroupFlag = HiUserInfoWs.isGroup();
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            App.Logger.e("HTOA DEBUG TAG:", "cancel");
            // A cancelled task changes nothing, leaving the overlay as it is.
            if (!isCancelled()) {
                if (result == null) {
                    mLlWaiting.setVisibility(View.INVISIBLE);
                } else if ("".equals(result)) {
                    mLlWaiting.setVisibility(View.INVISIBLE);
                    CommToast.show(Login.this, R.string.unknown_exception, 3000);
                } else if (HiUserInfoWs.CONNECT_WEB_SERVICE_FAILURE.equals(result)) {
                    mLlWaiting.setVisibility(View.INVISIBLE);
                    CommToast.show(Login.this, result);
                } else {
                    // The saved values are the raw field texts, not the trimmed values used for
                    // the request.
                    String httpServerStr = httpServerET.getText().toString();
                    String cardNumStr = oaNumET.getText().toString();
                    String passwordStr = passwordET.getText().toString();
                    boolean httpsCheckBol = httpsCK.isChecked();
                    boolean passCheckBol = passCK.isChecked();
                    SharedPreferences.Editor sharedata = sp.edit();
                    // Clearing first means the password entry disappears when remember-password is
                    // off, because it is only put back when checked.
                    sharedata.clear();
                    sharedata.putString("httpServerStr", httpServerStr);
                    sharedata.putString("cardNumStr", cardNumStr);
                    sharedata.putBoolean("httpsCheckStr", httpsCheckBol);
                    //保存此处登录设备id
                    sharedata.putString("DeviceId", App.DEVICE_ID);

                    if (passCheckBol) {
                        sharedata.putString("passwordStr", passwordStr);
                    }
                    sharedata.putBoolean("passCheckStr", passCheckBol);
                    sharedata.putString(BIG_LOGO_PATH, App.bigLogoPath);
                    sharedata.putString(SMALL_LOGO_PATH, App.smallLogoPath);

                    // commit writes synchronously, so the values are on disk before Main starts.
                    sharedata.commit();
                    Intent intent = new Intent(Login.this, Main.class);
                    startActivity(intent);
                    Login.this.finish();
                    // saveConfig runs after Main is started and finish is called; it reads only
                    // App fields and preferences, not the views.
                    saveConfig();
                }
            }
        }
    }

    /**
     * Runs UpdateManager.checkUpdate on a background thread and returns nothing.
     */
    public class checkUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            manager.checkUpdate();
            return null;
        }
    }

    /**
     * 保存配置信息到文件里
     */
    private void saveConfig() {
        // setAppBaseKey is called before writing so that the App.BASE_KEY value stored below is
        // the one it leaves.
        Util.setAppBaseKey();
        //把数据用SharedPreferences保存在文件里
        SharedPreferences spConfig = getSharedPreferences("configFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = spConfig.edit();
        editor.clear();//把原来的所有值都清掉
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
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // OK finishes this screen and then calls exit(true) on the application; Cancel leaves the
        // login screen open.
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                Login.this.finish();
                OaApplication.getInstance().exit(true);
            }
        }.show(R.string.prompt, R.string.exit_remind);
    }
}

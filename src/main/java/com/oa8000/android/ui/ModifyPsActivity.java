/*
 * Changes the logged-in user's password and then forces a new login. finishOnClick checks the
 * three fields and starts ModifyPsTask, which sends the user id, current and new password to
 * MainManagerWs.updateUserPassword off the main thread. When the reply's "type" is "1", the task
 * starts LogoutUITask, stops the chat polling thread, clears the login flags and messages, and
 * LogoutUITask then opens Login and finishes this screen. The desktop icon and the footer back
 * button both call backHome.
 */
package com.oa8000.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.MainManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.ui.chat.ChatGetMessageThread;
import com.oa8000.android.ui.chat.MessageDB;
import com.oa8000.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPsActivity extends BaseAct implements View.OnClickListener {

    private EditText currentPsTextView;

    private EditText newPsTextView;

    private EditText confirmPsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_ps_layout);
        initData();
    }

    private void initData() {
        TextView title = (TextView) findViewById(R.id.tv_navigation_second);
        title.setText("修改密码");

        ImageView deskTop = (ImageView) findViewById(R.id.desktop);
        deskTop.setVisibility(View.VISIBLE);
        deskTop.setOnClickListener(this);

        TextView currentNameTextView = (TextView) findViewById(R.id.user_name);
        currentNameTextView.setText(App.USER_NAME);

        currentPsTextView = (EditText) findViewById(R.id.current_ps);
        newPsTextView = (EditText) findViewById(R.id.new_ps);
        confirmPsTextView = (EditText) findViewById(R.id.confirm_ps);

        TextView finishTextView = (TextView) findViewById(R.id.finish_button);
        finishTextView.setOnClickListener(this);

        // backBtn is not declared here, so it is a field inherited from BaseAct that the footer's
        // back button is bound to.
        backBtn = (Button) findViewById(R.id.footer_left);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.desktop:
                backHome();
                break;
            case R.id.footer_left:
                backHome();
                break;
            case R.id.finish_button:
                finishOnClick();
                break;
            default:
                break;
        }
    }


    /**
     * Checks run in the order current, new, confirm, then equality; the first failure shows one
     * toast and returns without a request. Comparison is exact with no trimming, so "abc " and
     * "abc" count as different.
     */
    private void finishOnClick() {
        String currentPs = currentPsTextView.getText().toString();
        String newPs = newPsTextView.getText().toString();
        String confirmPs = confirmPsTextView.getText().toString();
        if (currentPs == null || currentPs.isEmpty() || currentPs.equals("")) {
            Toast.makeText(ModifyPsActivity.this, "请输入当前密码！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (newPs == null || newPs.isEmpty() || newPs.equals("")) {
            Toast.makeText(ModifyPsActivity.this, "请输入新密码！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (confirmPs == null || confirmPs.isEmpty() || confirmPs.equals("")) {
            Toast.makeText(ModifyPsActivity.this, "请输入确认密码！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPs.equals(confirmPs)) {
            Toast.makeText(ModifyPsActivity.this, "两次密码输入不一致！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        new ModifyPsTask().execute();
    }

    /**
     * Whatever logout returns, including null after a timeout, onPostExecute still opens Login and
     * finishes this activity.
     */
    private class LogoutUITask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            try {
                result = MainManagerWs.logout();
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            startActivity(new Intent(ModifyPsActivity.this, Login.class));
            finish();

        }

    }

    /**
     * The field texts are read again on the background thread when the task runs; the fourth
     * argument is always "".
     */
    private class ModifyPsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                result = MainManagerWs.updateUserPassword(App.USER_ID, currentPsTextView.getText().toString(), newPsTextView.getText().toString(), "");
            } catch (OaSocketTimeoutException e) {
                e.printStackTrace();
                alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means a timeout already passed to alertTimeout, so nothing more is
            // shown.
            if (result != null) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    String type = Util.getJasonValue(json, "type", "");
                    // Only "0" (server message shown) and "1" (success) are handled; any other
                    // type, or a missing one that defaults to "", shows nothing.
                    if (type.equals("0")) {
                        String info = Util.getJasonValue(json, "info", "");
                        Toast.makeText(ModifyPsActivity.this, info, Toast.LENGTH_SHORT).show();
                    } else if (type.equals("1")) {
                        Toast.makeText(ModifyPsActivity.this, "修改密码成功！", Toast.LENGTH_SHORT).show();
                        // 退出登陆操作
                        new LogoutUITask().execute();
                        //修改密码后，通知重新登陆
                        ChatGetMessageThread.stop();
                        App.isKickOff = false;
                        App.LOGIN = false;
                        MessageDB.setMessageNull();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON gets a generic server-data error toast
                    // instead of the server's message.
                    Toast.makeText(ModifyPsActivity.this, "服务器返回数据异常！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

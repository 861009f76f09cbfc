/*
 * Runs an AsyncTask behind a ProgressDialog that appears in onPreExecute and is dismissed in
 * onPostExecute. Any dismissal, by the user or on completion, calls the onDismiss hook and then
 * cancel(false). A subclass is therefore notified either way, and work still in progress is
 * flagged as cancelled.
 */
package com.oa8000.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * The Progress parameter is not forwarded; the superclass always reports Integer progress.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Integer, Result> {

    /**
     * コンテキスト.
     */
    protected Context context;

    /**
     * 処理中メッセージ.
     */
    protected String progressMessage;

    /**
     * 処理中タイトル.
     */
    protected int progressTitle;

    /**
     * 進捗ダイアログ.
     */
    protected ProgressDialog progressDialog;

    /**
     * コンストラクター.
     * @param   context         コンテキスト
     * @param   progressStyle   進捗ダイアログスタイル
     * @param   message         処理中メッセージ
     * @param   title           処理中タイトル
     */
    public ProgressTask(Context context, int progressStyle, String message, int title) {
        this.context = context;
        this.progressMessage = message;
        this.progressTitle = title;

        // 処理中ダイアログを生成
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(progressStyle);
        progressDialog.setMessage(message);
        // A title id of 0 or less leaves the dialog without a title.
        if (title > 0) {
            progressDialog.setTitle(title);
        }
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ProgressTask.this.onDismiss();
                // cancel(false) does not interrupt doInBackground, and after the task completes it
                // has no effect.
                ProgressTask.this.cancel(false);
            }
        });
    }

    /**
     * NOTE:ダイアログの終了通知.
     */
    protected void onDismiss() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}

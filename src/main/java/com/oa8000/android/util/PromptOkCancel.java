/*
 * Shows an OK/Cancel AlertDialog and forwards both buttons and dismissal to onOk, onCancel and
 * onDismiss; only onOk must be overridden. Each public show overload resolves string resources and
 * ends in the private show that builds the dialog. The forms without button labels use the
 * platform OK and Cancel labels.
 */
package com.oa8000.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确定/取消提示框，子类实现onOk
 */
public abstract class PromptOkCancel {

    /**
     * Used both to look up strings and as the owner of the dialog.
     */
    private final Context mContext;

    public PromptOkCancel(Context context) {
        mContext = context;
    }

    protected abstract void onOk();

    protected void onCancel() {
    }

    protected void onDismiss() {
    }

    public void show(int titleRes, int msgRes) {
        show(titleRes, mContext.getString(msgRes));
    }

    public void show(int titleRes, String msg) {
        show(titleRes, msg, android.R.string.ok, android.R.string.cancel);
    }

    public void show(int titleRes, int msgRes, int okRes, int cancelRes) {
        show(titleRes, mContext.getString(msgRes), okRes, cancelRes);
    }

    private void show(int titleRes, String msg, int okRes, int cancelRes) {
        new AlertDialog.Builder(mContext)
                .setTitle(titleRes)
                .setMessage(msg)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk();
                    }
                })
                .setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal also follows either button and the back key, so onDismiss runs
                        // after onOk or onCancel as well as on its own.
                        PromptOkCancel.this.onDismiss();
                    }
                })
                .show();
    }
}

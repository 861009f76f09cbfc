package com.oa8000.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确定/取消提示框，子类实现onOk
 */
public abstract class PromptOkCancel {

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
        new AlertDialog.Builder(mContext)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PromptOkCancel.this.onDismiss();
                    }
                })
                .show();
    }
}

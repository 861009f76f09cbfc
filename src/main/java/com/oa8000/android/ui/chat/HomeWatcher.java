/*
 * Turns three system broadcasts into callbacks on one listener. The system-dialog close broadcast
 * with reason "homekey" or "recentapps" becomes a Home press or Home long press. Screen-off
 * becomes a lock press. A phone-state change to ringing becomes an incoming call. startWatch
 * registers the receiver and stopWatch unregisters it, and the watching flag makes repeated calls
 * do nothing. Broadcasts that arrive while no listener is set are dropped.
 */
package com.oa8000.android.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * 监听Home键、锁屏和来电
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();

        void onTellPhoneCallIn();

        void onLockPressed();
    }

    /**
     * The extra key read from the close-system-dialogs broadcast, and the two reason values
     * compared against it.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    mListener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // The recent-apps reason is reported as a long Home press.
                    mListener.onHomeLongPressed();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onLockPressed();
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
                    && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                mListener.onTellPhoneCallIn();
            }
        }
    };
    private boolean watching;

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        // The flag keeps the receiver from being registered twice.
        if (!watching) {
            mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            // unregisterReceiver throws for a receiver that is not registered, which is why the
            // flag is checked first.
            mContext.unregisterReceiver(mReceiver);
            watching = false;
        }
    }
}

/*
 * Base screen for the app's activities. On create it loads the stored user id and registers an
 * EventBus subscriber that finishes the activity when the string "event.logout" is posted. It
 * reports each resume and pause to WelnoTraApplication. The subscriber is unregistered in
 * onDestroy, so the registration lasts the whole lifetime of the activity.
 */
package com.welnotra.xmpp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.welnotra.WelnoTraApplication;
import com.welnotra.xmpp.app.PreferenceWrapper;

import de.greenrobot.event.EventBus;

public class BaseActivity extends DialogSupprotFragmentActivity {

    /**
     * Uses the runtime class, so each subclass gets its own simple name as its tag.
     */
    public String TAG = this.getClass().getSimpleName();

    public String getCurrentUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * Sits apart from RESULT_OK (-1) and RESULT_CANCELED (0) as a third result code.
     */
    public static final int RESULT_FAIL = -2;
    /**
     * 全局参数 - 当前用户ID
     */
    protected String mUserId;
    protected ListFragment mFrag;
    AppEventSubscriber mEventSubscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the empty string when no id is stored; setUserId can replace it later.
        mUserId = PreferenceWrapper.get("userID", "");

        if (mEventSubscriber == null) mEventSubscriber = new AppEventSubscriber();
        // EventBus delivers posted String events to onEventMainThread on the UI thread, so
        // finish() runs there.
        EventBus.getDefault().register(mEventSubscriber);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // activityResume and activityPaused are called in matching pairs from onResume and
        // onPause.
        WelnoTraApplication.activityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WelnoTraApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mEventSubscriber != null) {
            // Without this the bus keeps a reference to the subscriber, and through the inner
            // class to this activity, after it is destroyed.
            EventBus.getDefault().unregister(mEventSubscriber);
        }
        super.onDestroy();
    }

    /**
     * 收到登出事件时关闭当前界面
     */
    public class AppEventSubscriber {
        // public: the JVM's reflection, unlike Android's, lets EventBus call no method of a private class
        public void onEventMainThread(String action) {
            if ("event.logout".equals(action)) {
                finish();
            }
        }
    }

    /**
     * 绑定节点
     */
    public void bindView() {

    }

    /**
     * 绑定事件监听
     */
    public void bindListener() {

    }

    public Dialog onCreateDialog(int id, Bundle args) {
        return null;
    }

    public void showMenu() {
    }
}

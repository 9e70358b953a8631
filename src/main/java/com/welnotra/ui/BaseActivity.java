/*
 * Subclasses call super.onCreate, which registers a per-screen LogoutSubscriber on the default
 * EventBus. They then set their layout and call the init hooks and initHead themselves. The header
 * ids must exist in the layout before initHead or initTitle runs. onDestroy unregisters the
 * subscriber, cancels every kept task and dismisses the loading dialog. A cancelled AsyncTask
 * calls onCancelled instead of onPostExecute, so a closed screen gets no late result callbacks.
 */
package com.welnotra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnotra.dialog.FlippingLoadingDialog;
import com.welnotra.xmpp.BaseEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the four init hooks each screen calls from onCreate, the common
 * header, background tasks, toasts and the loading dialog. A screen closes when "event.logout" is posted.
 */
public abstract class BaseActivity extends Activity {

	protected Button btn_back;
	protected TextView tv_title;
	protected Button btn_edit;
	protected TextView tv_title_left;
	protected TextView tv_title_center;
	protected TextView tv_title_rigth;
	protected FlippingLoadingDialog mLoadingDialog;
	/**
	 * Grows with each putAsyncTask and is emptied only by clearAsyncTask, so finished tasks stay
	 * listed until the screen is destroyed.
	 */
	private final List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

	protected abstract void inits();

	protected abstract void initViews();

	protected abstract void initDatas();

	protected abstract void initEvents();

	/**
	 * Created with the screen and registered in onCreate. It holds the activity only to finish it.
	 */
	private final LogoutSubscriber mLogoutSubscriber = new LogoutSubscriber(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(mLogoutSubscriber);
	}

	@Override
	protected void onDestroy() {
		// Unregistered first, so a logout posted during teardown no longer reaches this screen.
		EventBus.getDefault().unregister(mLogoutSubscriber);
		clearAsyncTask();
		dismissLoadingDialog();
		super.onDestroy();
	}

	/** The common header: back finishes the screen; the edit button is shown by the screens that use it. */
	protected void initHead() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void initTitle() {
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		tv_title_rigth = (TextView) findViewById(R.id.tv_title_rigth);
	}

	/** Runs the task and keeps it, so that clearAsyncTask can cancel it. */
	protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
		// execute() returns the task itself, and that is what is kept. An AsyncTask runs only
		// once, so every call needs a new task object.
		mAsyncTasks.add(asyncTask.execute());
	}

	protected void clearAsyncTask() {
		for (AsyncTask<Void, Void, Boolean> task : mAsyncTasks) {
			// A task that has already finished ignores cancel, so only running or waiting ones are
			// stopped.
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	protected void showCustomToast(String text) {
		View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	protected void showCustomToast(int resId) {
		showCustomToast(getString(resId));
	}

	protected void showLoadingDialog(String text) {
		// A null text shows again the dialog built last, if there is one.
		if (text != null) {
			mLoadingDialog = new FlippingLoadingDialog(this, text);
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		// Checked so that onDestroy can call this when no dialog was ever built or shown.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** Finishes its activity on "event.logout" (public, for EventBus's reflection). */
	public static class LogoutSubscriber {
		private final Activity activity;

		public LogoutSubscriber(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Receives every String posted on the bus, on the main thread; strings other than the
		 * logout event are ignored.
		 */
		public void onEventMainThread(String event) {
			if (BaseEvent.LOGOUT.equals(event)) {
				activity.finish();
			}
		}
	}
}

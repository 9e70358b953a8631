/*
 * Fragment version of LoaderActivity. One loader under a fixed id in the fragment's LoaderManager
 * is restarted by refresh and forceRefresh, and it delivers through loadInBackground and
 * onLoadFinished(E). The fragment also owns a loading dialog under DIALOG_ID_LOADING.
 * showLoadingDialog passes an optional message in a Bundle through the inherited support-dialog
 * calls, onCreateSupportDialog builds a LoadingDialog, and onPrepareSupportDialog copies the
 * message into it.
 */
package com.welnotra.xmpp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

public abstract class LoaderFragment<E> extends BaseFragment implements LoaderManager.LoaderCallbacks<E> {

    private static final String FORCE_REFRESH = "forceRefresh";
    private static final int DEFAULT_LOADER_ID = -1001;

    public static final int DIALOG_ID_LOADING = 23131;

    /**
     * Is force refresh
     *
     * @param args
     * @return true if arguments contain key force refresh and value is true
     */
    protected static boolean isForceRefresh(Bundle args) {
        return args != null && args.getBoolean(FORCE_REFRESH, false);
    }

    @Override
    public Dialog onCreateSupportDialog(int id, Bundle args) {
        // Without an attached activity there is no context for the dialog, so none is built.
        if (id == DIALOG_ID_LOADING && getActivity() != null) {
            return new LoadingDialog(getActivity());
        }
        return null;
    }

    @Override
    public void onPrepareSupportDialog(int id, Dialog dialog, Bundle args) {
        // With no args the dialog keeps whatever message it already had.
        if (args == null || dialog == null) return;
        if (id == DIALOG_ID_LOADING && dialog != null) {
            LoadingDialog dlg = (LoadingDialog) dialog;
            dlg.setMessage(args.getString("message"));
        }
    }

    public void showLoadingDialog(String message) {
        // An empty or null message sends null args. For example, showLoadingDialog("") reaches
        // onPrepareSupportDialog with null, and the text is left unchanged.
        Bundle args = null;
        if (!TextUtils.isEmpty(message)) {
            args = new Bundle();
            args.putString("message", message);
        }
        showSupportDialog(DIALOG_ID_LOADING, args);
    }

    public void dismissLoadingDialog() {
        dismissSupportDialog(DIALOG_ID_LOADING);
    }

    public Loader<E> setupLoader() {
        // initLoader reuses the loader with this id if one exists.
        return this.getLoaderManager().<E>initLoader(DEFAULT_LOADER_ID, null, this);
    }

    /**
     * Subclasses should call this method to force a reload of their contents
     */
    protected void forceRefresh() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FORCE_REFRESH, true);
        refresh(bundle);
    }

    /**
     * Subclasses should call this method to refresh state if needed
     */
    public void refresh() {
        refresh(null);
    }

    private void refresh(Bundle args) {
        if (isUsable()) {
            // Creates the loader if it is missing, then restartLoader replaces it so the data
            // loads again. This is skipped while the fragment is detached.
            Loader<?> loader = this.getLoaderManager().getLoader(DEFAULT_LOADER_ID);
            if (loader == null)
                setupLoader();
            getLoaderManager().restartLoader(DEFAULT_LOADER_ID, args, this);
        }
    }

    /**
     * 在Loader线程调用
     */
    public abstract E loadInBackground();

    /**
     * 在主线程回调
     */
    public abstract void onLoadStart();

    public abstract void onLoadFinished(E data);

    @Override
    public void onLoadFinished(Loader<E> loader, E data) {
        onLoadFinished(data);
    }

    @Override
    public void onLoaderReset(Loader<E> loader) {
        // Intentionally left blank
    }

    public LoaderFragment<E> fadeIn(View view, boolean animate) {
        // The else binds to the inner if; a null view is a no-op.
        if (view != null)
            if (animate)
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            else
                view.clearAnimation();
        return this;
    }

    public LoaderFragment<E> show(View view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
        return this;
    }

    public LoaderFragment<E> hide(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
        return this;
    }

    public boolean isUsable() {
        // A fragment counts as usable only while it is attached to an activity.
        return getActivity() != null;
    }
}

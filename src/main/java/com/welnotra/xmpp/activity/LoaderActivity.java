/*
 * Activity base that loads data of type E off the main thread through the support LoaderManager,
 * under one fixed loader id. refresh and forceRefresh restart that loader. Each new loader calls
 * the subclass's onLoadStart before a forced load, loadInBackground for the work, and
 * onLoadFinished(E) with the result. fadeIn, show and hide return this so view changes can be
 * chained.
 */
package com.welnotra.xmpp.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.welnotra.xmpp.AsyncLoader;

public abstract class LoaderActivity<E> extends BaseActivity implements LoaderManager.LoaderCallbacks<E> {

    private static final String FORCE_REFRESH = "forceRefresh";
    private static final int DEFAULT_LOADER_ID = -1001;

    private static final int DIALOG_ID_LOADING = 321;

    /**
     * Is force refresh
     *
     * @param args
     * @return true if arguments contain key force refresh and value is true
     */
    protected static boolean isForceRefresh(Bundle args) {
        // Null args or a missing key both count as false.
        return args != null && args.getBoolean(FORCE_REFRESH, false);
    }

    public Loader<E> setupLoader() {
        // initLoader reuses an existing loader with this id and only calls onCreateLoader when
        // none exists.
        return this.getSupportLoaderManager().<E> initLoader(DEFAULT_LOADER_ID, null, this);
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
            // Makes sure a loader exists, then restartLoader discards it and builds a new one
            // through onCreateLoader with args, so every refresh loads again. Nothing happens once
            // the activity is finishing.
            Loader<?> loader = this.getSupportLoaderManager().getLoader(DEFAULT_LOADER_ID);
            if (loader == null)
                setupLoader();
            getSupportLoaderManager().restartLoader(DEFAULT_LOADER_ID, args, this);
        }
    }

    @Override
    public Loader<E> onCreateLoader(int id, Bundle args) {
        // Returning null here means a finishing activity gets no loader.
        if (!isUsable()) return null;

        return new AsyncLoader<E>(getApplicationContext()) {

            @Override
            public E loadInBackground() {
                return LoaderActivity.this.loadInBackground();
            }

            @Override
            public void forceLoad() {
                // Runs the start hook each time a forced load is about to begin.
                LoaderActivity.this.onLoadStart();
                super.forceLoad();
            }
        };
    }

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

    public LoaderActivity<E> fadeIn(View view, boolean animate) {
        // The else belongs to the inner if. With animate true the fade starts, with false any
        // running animation is cleared, and a null view does nothing.
        if (view != null)
            if (animate)
                view.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), android.R.anim.fade_in));
            else
                view.clearAnimation();
        return this;
    }

    public LoaderActivity<E> show(View view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
        return this;
    }

    public LoaderActivity<E> hide(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
        return this;
    }

    public boolean isUsable() {
        // An activity that is finishing is treated as unusable, which stops both refresh and
        // loader creation.
        return !isFinishing();
    }

}

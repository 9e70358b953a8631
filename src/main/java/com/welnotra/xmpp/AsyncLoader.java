/*
 * A loader that keeps its last result in mData. A new start delivers that cache at once and loads
 * again only when the content changed or nothing is cached. Stopping cancels the running load, and
 * reset drops the cache; a result arriving after reset is discarded.
 */
package com.welnotra.xmpp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads in the background when started, keeps the result and hands it again on a later start.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

	private D mData;

	public AsyncLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(D data) {
		if (isReset()) {
			return;
		}
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mData = null;
	}
}

package com.talsano.android.lib.app.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that runs loadInBackground() off the main thread, keeps the result and delivers it again
 * on a restart instead of loading twice.
 */
public abstract class KAsyncLoader<T> extends AsyncTaskLoader<T> {

	private T mData;

	public KAsyncLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(T data) {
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

package com.talsano.android.lib.app;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talsano.android.prophetname.BuildConfig;

/**
 * Application base: debug flag, web view cache clearing and the shared image loader set-up.
 */
public class KApplication extends Application {

	public static final boolean IS_DEBUG = BuildConfig.DEBUG;

	/**
	 * Clears the cache that web views (intro and recite pages) share, so bundled pages are read
	 * again.
	 */
	protected void clearWebViewCache() {
		new WebView(this).clearCache(true);
	}

	/**
	 * Sets up Universal Image Loader with a memory cache, the given stub image while loading and on
	 * failure, and optionally a disc cache.
	 */
	protected void initImageLoader(int stubResId, boolean cacheOnDisc) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(stubResId)
				.showImageForEmptyUri(stubResId)
				.showImageOnFail(stubResId)
				.cacheInMemory(true)
				.cacheOnDisc(cacheOnDisc)
				.build();

		Context context = getApplicationContext();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}

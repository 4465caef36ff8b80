/*
 * Builds one server URI per image for a chosen type directory, asks Universal Image Loader's
 * shared loader for each one or takes it straight from its disk cache, and appends each URI whose
 * load completes to mUriList, which subclasses read. Subclasses register their type directories in
 * their constructors, and callers then call loadImages(type). imageLoaded is the single point
 * where results arrive, and it feeds the first-load, last-load and progress listeners. A listener
 * set after loads have already happened gets an immediate callback that reflects the current
 * count.
 */
package com.talsano.android.prophetname.image;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ImageRetriever {
	public static final int RANDOM_KEY = 0;

	/** Image server address; the system property prophetname.image.server points it elsewhere. */
	static final String IMAGE_SERVER = System.getProperty("prophetname.image.server", "http://images.example");
	
	public interface OnFirstLoadListener {
		public void onFirstLoad();
	}

	public interface OnLastLoadListener {
		public void onLastLoad();
	}

	public interface OnLoadListener {
		public void onLoad(int count, int max);
	}

	private final String mFilePrefix;
	private final int mId;
	/**
	 * -1 matches no registered type, so the first loadImages call always runs; clearType puts it
	 * back to force a reload of the same type.
	 */
	private int mType = -1;
	private SparseArray<String> mDirMap;
	/**
	 * Images per directory for one type; the random type loads mSize / 2 from each registered
	 * directory, e.g. 21 / 2 = 10.
	 */
	final int mSize;

	protected List<String> mUriList;

	protected ImageRetriever(int id, int size, String filePrefix) {
		mFilePrefix = filePrefix;
		mSize = size;
		mId = id;
		mUriList = new ArrayList<String>();
	}
	
	protected ImageRetriever(int id, int size) {
		this(id, size, "");
	}

	private OnFirstLoadListener mFirstLoadListener;
	private OnLastLoadListener mLastLoadListener;
	private OnLoadListener mLoadListener;

	/**
	 * Completion and cancellation from the loader both come back here; only completed loads reach
	 * mUriList.
	 */
	private ImageLoadingListener mImageLoadListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			imageLoaded(imageUri);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			loadImage(imageUri); // UIL 1.8 cancels loadImage() when its stand-in view is garbage-collected
		}
	};

	/**
	 * Because of the else, when mSize is 1 the first image fires only the first-load listener and
	 * never the last-load one. Otherwise the last-load listener fires when the count reaches
	 * mSize, e.g. on the 21st background image.
	 */
	void imageLoaded(String imageUri) {
		mUriList.add(imageUri);
		if (mUriList.size() == 1 && mFirstLoadListener != null) {
			mFirstLoadListener.onFirstLoad();
		}
		else
		if (mUriList.size() == mSize && mLastLoadListener != null) {
			mLastLoadListener.onLastLoad();
		}
		if (mLoadListener != null) {
			mLoadListener.onLoad(mUriList.size(), mSize);
		}
		onImageLoaded(imageUri);
	}

	public void setOnFirstLoadListener(OnFirstLoadListener listener) {
		mFirstLoadListener = listener;
		if (mUriList.size() > 0 && mFirstLoadListener != null) {
			listener.onFirstLoad();
		}
	}

	public void setOnLastLoadListener(OnLastLoadListener listener) {
		mLastLoadListener = listener;
		// Uses >= where imageLoaded uses ==, so a late listener still fires when more than mSize
		// images were collected, as the random type can collect.
		if (mUriList.size() >= mSize && mLastLoadListener != null) {
			listener.onLastLoad();
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
		if (mLoadListener != null) {
			listener.onLoad(mUriList.size(), mSize);
		}
	}
	
	protected void enableRandom() {
		addTypeDir(RANDOM_KEY, "");
	}

	protected void addTypeDir(int typeId, String dirName) {
		// The random key may only map to the empty directory name, which enableRandom supplies.
		if (typeId == RANDOM_KEY && !dirName.equals("")) {
			throw new RuntimeException("This typeId is not allowed");
		}
		if (mDirMap == null) {
			mDirMap = new SparseArray<String>();
		}
		mDirMap.put(typeId, dirName);
	}

	public void loadImages(int type) {
		// Repeating the current type does nothing, so loads already in flight are not requested
		// again.
		if (mType == type) {
			return;
		}
		mType = type;

		// The list is emptied and mType updated before the lookup, so an unregistered type throws
		// after the previous results are discarded.
		mUriList.clear();
		String dirName = mDirMap.get(type);
		if (dirName == null) {
			throw new RuntimeException("No directory for the given type");
		}
		if (type == RANDOM_KEY) {
			// Iterates every registered entry, including the random key's own empty directory
			// name.
			int count = mDirMap.size();
			for (int i = 0; i < count; i++) {
				loadImages(mDirMap.valueAt(i), mSize / 2);
			}
		}
		else {
			loadImages(dirName, mSize);
		}
	}

	private void loadImages(String dirName, int lengthToLoad) {
		for (int i = 0; i < lengthToLoad; i++) {
			String path = makeUri(dirName, i);
			loadImage(path);
		}
	}

	void loadImage(String path) {
		// A cache hit reports the image synchronously, so listeners may run inside the loadImages
		// call itself.
		if (isInDiskCache(path)) {
			imageLoaded(path);
		}
		else {
			ImageLoader.getInstance().loadImage(path, mImageLoadListener);
		}
	}

	protected String makeUri(String dirName, int index) {
		// E.g. id 2, directory Landscape, prefix bg and index 7 give IMAGE_SERVER +
		// "/asma/image?t=2&s=Landscape&f=bg07"; %02d pads single digits, and Locale.US keeps the
		// digits ASCII.
		return String.format(Locale.US, "%s/asma/image?t=%d&s=%s&f=%s%02d", IMAGE_SERVER, mId, dirName, mFilePrefix, index);
	}

	protected void onImageLoaded(String imageUri) {
		Log.d("TEST", "preload: " + imageUri);
	}

	boolean isInDiskCache(String uri) {
		return DiscCacheUtil.findInCache(uri, ImageLoader.getInstance().getDiscCache()) != null;
	}
	
	public void clearType() {
		mType = -1;
	}

	/**
	 * For the random type nothing is checked and the result is always true; an unregistered type
	 * throws.
	 */
	public boolean isAllInDiskCached(int type) {
		String dirName = mDirMap.get(type);
		if (dirName == null) {
			throw new RuntimeException("No directory for the given type");
		}
		if (type != RANDOM_KEY) {
			for (int i = 0; i < mSize; i++) {
				String path = makeUri(dirName, i);
				if (!isInDiskCache(path)) {
					return false;
				}
			}
		}
		return true;
	}
}

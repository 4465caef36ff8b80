/*
 * Supplies background image URIs as a lazily created singleton built on ImageRetriever, with a
 * Landscape type, a Space type and a random type that mixes every registered directory. getNextUri
 * cycles through whatever URIs have loaded so far.
 */
package com.talsano.android.prophetname.image;

import java.util.Collections;

public class BackgroundImages extends ImageRetriever {
	public static final int LANDSCAPE = 1;
	public static final int SPACE = 2;
	
	public static final int RANDOM = RANDOM_KEY;
	
	private static BackgroundImages _instance;

	public synchronized static BackgroundImages getInstance() {
		if (_instance == null) {
			_instance = new BackgroundImages();
		}
		return _instance;
	}

	private BackgroundImages() {
		super(2, 21, "bg");

		addTypeDir(LANDSCAPE, "Landscape");
		addTypeDir(SPACE, "Space");
		enableRandom();
	}
	
	private int mNextCounter;
	
	public String getNextUri() {
		if (mUriList.size() == 0) {
			return null;
		}

		// mNextCounter starts at 0, so the first call shuffles; with 21 URIs loaded, calls 0, 21,
		// 42 and so on reshuffle, and the calls between them walk the shuffled order.
		if(mNextCounter%mUriList.size() == 0) {
			Collections.shuffle(mUriList);
		}
		return mUriList.get(mNextCounter++%mUriList.size());
	}
}

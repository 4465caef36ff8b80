package com.talsano.android.prophetname.player;

public class SongData {
	/**
	 * Grace period in milliseconds after the last time during which the last index is still
	 * reported.
	 */
	private static final long LAST_INDEX_DELAY = 1000;
	private String title;
	private String path;
	private int[] times;
	private int[] tIndexes;

	private int mIndex;

	@Override
	public String toString() {
		return title;
	}

	public int[] getTimes() {
		return times;
	}

	public int[] getIndexes() {
		return tIndexes;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Caches the result so the next lookup can reuse it if the position is still in the same slot.
	 */
	public int getIndex(long currentDuration) {
		mIndex = calIndex(currentDuration);
		return mIndex;
	}

	/**
	 * Times must be non-empty and ascending; an empty array throws here.
	 */
	public long getFirstTime() {
		return times[0];
	}

	public long getLastTime() {
		return times[times.length - 1];
	}

	private int calIndex(long currentDuration) {
		int returnIdx = -1;
		long lastSongTime = times[times.length - 1];
		long firstSongTime = times[0];
		if (currentDuration >= firstSongTime && currentDuration <= lastSongTime + LAST_INDEX_DELAY) {// time before and after audio
			if (currentDuration > lastSongTime) {// If there is a delay make sure the last index is returned.
				returnIdx = times.length - 1;
			}
			else {
				// Fast path: the position still lies strictly between the cached slot's start and
				// the next start.
				if (mIndex != -1 && mIndex != times.length - 1 && currentDuration < times[mIndex + 1] && currentDuration > times[mIndex]) {
					returnIdx = mIndex;
				}
				else {
					//TODO think about making this binary search
					int inct = Math.max(times.length / 3, 1);
					for (int i = inct - 1; i < times.length; i += inct) {
						if (currentDuration < times[i]) {
							if (inct == 1) {
								return i - inct;
							}
							i -= inct;
							inct = Math.max(inct / 5, 1);
						}
					}
					// Past the last checked time: the slot lies in the unchecked tail.
					returnIdx = times.length - 1;
					while (currentDuration < times[returnIdx]) {
						returnIdx--;
					}
				}
			}
		}
		return returnIdx;
	}
}

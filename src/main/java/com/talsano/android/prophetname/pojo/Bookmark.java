/*
 * Keeps the bookmarked name indices in one shared instance. The list is loaded once from the
 * default SharedPreferences as a JSON integer array and written back whole after each change. add
 * and remove change the in-memory list, save it, then notify registered listeners, in that order,
 * so a listener that reads the instance sees the saved state. Listener registration and dispatch
 * use the instance's lock.
 */
package com.talsano.android.prophetname.pojo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.talsano.android.prophetname.util.MyPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Bookmark {

    //----------------
    // Singleton
    //----------------

    private static Bookmark _instance;

    //--------------------------------
    // Var, methods & inner classes
    //--------------------------------

    private Context mContext;

    /**
     * Unsorted and may hold repeats, because add appends without checking; entries stay in
     * insertion order.
     */
    private List<Integer> mBmList;

    public static interface OnBookmarkUpdateListener {
        public void onBookmarkUpdated(Bookmark bookmark);
    }

    private List<OnBookmarkUpdateListener> mBookmarkUpdateListeners;

    private Bookmark(Context context){
        mContext = context;
        mBmList = loadBookmarkListFromPref();
    }

    /**
     * The context from the first call is kept for every later preference read and write; contexts
     * passed to later calls are ignored.
     */
    public static synchronized Bookmark getInstance(Context context) {
        if(_instance == null) {
            _instance = new Bookmark(context);
        }
        return _instance;
    }

    /**
     * Works only on its arguments, not on the stored bookmarks: toList(5, 2, 9) returns a new
     * mutable list [2, 5, 9].
     */
    public List<Integer> toList(Integer... bookmarks) {
        List<Integer> intList = new ArrayList<Integer>(Arrays.asList(bookmarks));
        Collections.sort(intList);
        return intList;
    }

    public Integer[] toArray() {
        return mBmList.toArray(new Integer[0]);
    }

    public List<Integer> add(int newBookmark) {
        mBmList.add(newBookmark);
        saveBookmarkListFromPref();
        dispatchBookmarkUpdate();
        return mBmList;
    }

    /**
     * Taking an Integer selects List.remove(Object), so remove(3) drops the first entry equal to
     * 3, not the item at position 3. An absent value still triggers a save and a dispatch.
     */
    public List<Integer> remove(Integer newBookmark) {
        mBmList.remove(newBookmark);
        saveBookmarkListFromPref();
        dispatchBookmarkUpdate();
        return mBmList;
    }

    public int size() {
        return mBmList.size();
    }

    public boolean isBookmarked(Integer bookmark) {
        return mBmList.contains(bookmark);
    }

    private List<Integer> loadBookmarkListFromPref() {
        String data = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(MyPreference.Key.BOOKMARKS, "[]");

        // A missing key falls back to "[]", which gives an empty list. Copying into an ArrayList
        // matters because Arrays.asList is fixed-size and add would throw on it.
        return new ArrayList<Integer>(Arrays.asList(new Gson().fromJson(data, Integer[].class)));
    }

    private void saveBookmarkListFromPref() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        String data = new Gson().toJson(mBmList.toArray());
        // commit writes synchronously on the calling thread before dispatch runs.
        editor.putString(MyPreference.Key.BOOKMARKS, data).commit();
    }

    //-----------------------------------
    // Update Listener
    //-----------------------------------

    private void dispatchBookmarkUpdate() {
        List<OnBookmarkUpdateListener> list;
        synchronized (this) {

            if(mBookmarkUpdateListeners == null) {
                return;
            }

            // The loop runs over a copy outside the lock, so listeners may register or unregister
            // during their callback without disturbing the iteration.
            list = new ArrayList<OnBookmarkUpdateListener>(mBookmarkUpdateListeners);
        }

        final int N = list.size();
        for (int i = 0; i < N; i++) {
            list.get(i).onBookmarkUpdated(_instance);
        }
    }

    public void registerOnBookmarkUpdateListener(OnBookmarkUpdateListener listener) {
        synchronized (this) {
            if (mBookmarkUpdateListeners == null) {
                mBookmarkUpdateListeners = new ArrayList<OnBookmarkUpdateListener>();
            }

            if(!mBookmarkUpdateListeners.contains(listener)) {
                mBookmarkUpdateListeners.add(listener);
            }
        }
    }

    public void unregisterOnDataUpdateListener(OnBookmarkUpdateListener listener) {
        synchronized (this) {
            if (mBookmarkUpdateListeners != null) {
                mBookmarkUpdateListeners.remove(listener);
            }
        }
    }

}

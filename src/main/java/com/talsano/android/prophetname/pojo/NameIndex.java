/*
 * Describes the 25 names, indices 0 to 24, deriving an asset image path and two string resource
 * ids from each index. Two static lists are cached. The full list is built once and then reused.
 * The bookmark list is built from Bookmark's stored indices and stays unchanged until
 * refreshBookmarkIndexList rebuilds it, so callers must refresh it after bookmarks change.
 */
package com.talsano.android.prophetname.pojo;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class NameIndex {

    private static final int FIRST_INDEX = 0;
    private static final int LAST_INDEX = 24;
    private static final int INDEX_SIZE = 25;

    private static List<NameIndex> bmList;
    private static List<NameIndex> nameList;

    private int index = -1;
    private String nameIconUri;
    private int nameTextResId = -1;
    private int nameDescResId = -1;

    private NameIndex() {}

    ///////////////////////////////

    public int getIndex() {
        return index;
    }

    public int getNameTextResId() {
        return nameTextResId;
    }

    public int getNameDescResId() {
        return nameDescResId;
    }

    public String getNameIconUri() {
        return nameIconUri;
    }

    /**
     * An instance from the private constructor, as returned by buildDummyIndex, keeps index -1 and
     * a null uri, so it reports true.
     */
    public boolean isDummy() {
        return index < 0 || nameIconUri == null;
    }

    //////////////////////////

    public static NameIndex buildDummyIndex() {
        return new NameIndex();
    }

    public static List<NameIndex> getNameIndexList(Context context) {
        if(nameList == null) {
            nameList = buildNameIndexList(context);
        }
        return nameList;
    }

    private static List<NameIndex> buildNameIndexList(Context context) {

        Resources res = context.getResources();
        String packageName = context.getPackageName();

        List<NameIndex> nameIndexList = new ArrayList<NameIndex>(INDEX_SIZE);
        for(int i = FIRST_INDEX; i <= LAST_INDEX; i++) {
            nameIndexList.add(buildNameIndex(res, packageName, i));
        }
        return nameIndexList;
    }

    /////////

    public static List<NameIndex> getBookmarkIndexList(Context context) {
        // Once built, later bookmark changes are not reflected here; only refreshBookmarkIndexList
        // replaces the cached list.
        if(bmList == null) {
            bmList = buildBookmarkIndexList(context);
        }
        return bmList;
    }

    public static List<NameIndex> refreshBookmarkIndexList(Context context) {
        bmList = buildBookmarkIndexList(context);
        return bmList;
    }

    private static List<NameIndex> buildBookmarkIndexList(Context context) {

        Resources res = context.getResources();
        String packageName = context.getPackageName();

        Bookmark bm = Bookmark.getInstance(context);
        List<NameIndex> nameIndexList = new ArrayList<NameIndex>(bm.size());
        // Scanning 0 to 24 yields ascending index order whatever order the bookmarks were added
        // in, and stored values outside that range are left out.
        for(int i = FIRST_INDEX; i <= LAST_INDEX; i++) {
            if(bm.isBookmarked(i)) {
                nameIndexList.add(buildNameIndex(res, packageName, i));
            }
        }
        return nameIndexList;
    }

    // REUSABLE
    public static NameIndex buildNameIndex(Context context, int index) {
        return buildNameIndex(context.getResources(), context.getPackageName(), index);
    }

    private static NameIndex buildNameIndex(Resources res, String packageName, int index) {
        NameIndex nameIndex = new NameIndex();

        nameIndex.index = index;

        String num = String.valueOf(index);
        // Pads to two digits: index 7 becomes "07", giving name_07.png, name07 and name_explain07,
        // while index 12 stays "12".
        if(index < 10) {
            num = "0" + num;
        }

        nameIndex.nameIconUri = String.format("assets://images/names/name_%s.png", num);

        // getIdentifier returns 0 when no string resource has that name.
        nameIndex.nameTextResId = res.getIdentifier("name" + num, "string", packageName);
        nameIndex.nameDescResId = res.getIdentifier("name_explain" + num, "string", packageName);

        return nameIndex;
    }
}

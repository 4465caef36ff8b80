/*
 * Builds the ListAdapter for a list of NameIndex entries. Callers chain setType, setList and, for
 * grids, setNumColumns, then call build, which picks one of three adapters by the type code. For a
 * grid it first pads the list so every row is full, and passes along the size before padding.
 */
package com.talsano.android.prophetname.view;

import android.content.Context;
import android.widget.ListAdapter;

import com.talsano.android.prophetname.pojo.NameIndex;

import java.util.ArrayList;
import java.util.List;

public class AdapterBuilder {

    public static int TYPE_LIST = 1;
    public static int TYPE_GRID = 2;
    public static int TYPE_DETAIL_LIST = 3;

    /**
     * Stays 0 until setType is called; build returns null for 0 or for any value that is not one
     * of the three type codes.
     */
    private int mType;
    private Context mContext;
    private int mNumColumns;
    private List<NameIndex> mNameIndexList;

    public AdapterBuilder(Context context) {
        mContext = context;
    }

    public AdapterBuilder setType(int type) {
        mType = type;
        return this;
    }

    public AdapterBuilder setList(List<NameIndex> nameIndexList) {
        mNameIndexList = nameIndexList;
        return this;
    }

    public AdapterBuilder setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        return this;
    }

    public ListAdapter build() {
        ListAdapter adapter = null;

        if (mType == TYPE_GRID) {
            List<NameIndex> list ;
            // mNumColumns must be nonzero here or the remainder throws; e.g. 10 names in 3 columns
            // leave 1, so 3 - 1 = 2 dummies make 12 cells.
            final int lastRowBalance = mNameIndexList.size() % mNumColumns;
            if (lastRowBalance != 0) {
                // add dummy 'NameIndex' so that length of the list is multiple of number of columns
                list = new ArrayList<NameIndex>(mNameIndexList);
                final int balanceToAdd = mNumColumns - lastRowBalance;
                NameIndex dummyIndex = NameIndex.buildDummyIndex();
                for (int i=0; i < balanceToAdd; i++) {
                    list.add(dummyIndex);
                }
            } else {
                list = mNameIndexList;
            }
            adapter = new NamesGridAdapter(mContext, list, mNumColumns, mNameIndexList.size());
        } else if (mType == TYPE_LIST) {
            adapter = new NameListAdapter(mContext, mNameIndexList);
        } else if (mType == TYPE_DETAIL_LIST) {
            adapter = new NameDetailListAdapter(mContext, mNameIndexList);
        }

        return adapter;
    }

}

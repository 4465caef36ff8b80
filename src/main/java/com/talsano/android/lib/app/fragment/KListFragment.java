/*
 * The same info-dialog helpers as KFragment, for list fragments, reusing KFragment.InfoDialog.
 */
package com.talsano.android.lib.app.fragment;

import android.support.v4.app.ListFragment;

public class KListFragment extends ListFragment {

    protected void showInfoDialog(String title, String msg) {
        // No lookup happens here, so each call shows a new dialog, tagged with the title, which is
        // null when only a message is given.
        KFragment.InfoDialog infoDialog = KFragment.InfoDialog.newInstance(title, msg);
        infoDialog.show(getFragmentManager(), title);
    }

    protected void showInfoDialog(String msg) {
        showInfoDialog(null, msg);
    }

    protected void showInfoDialog(int msgResId) {
        showInfoDialog(-1, msgResId);
    }

    protected void showInfoDialog(int titleResId, int msgResId) {
        String msg = getString(msgResId);
        if (titleResId != -1) {
            String title = getString(titleResId);
            showInfoDialog(title, msg);
        } else {
            showInfoDialog(msg);
        }
    }
}

/*
 * Fragment base class with helpers that show a plain message dialog with an OK button. The string
 * and resource overloads all lead into showInfoDialog(String, String), which looks up an existing
 * dialog by a tag derived from the text before creating an InfoDialog, so the same message is not
 * stacked twice.
 */
package com.talsano.android.lib.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.talsano.android.lib.app.fragment.dialog.KDialogFragment;

public class KFragment extends Fragment {

    protected void showInfoDialog(String title, String msg) {
        // The tag is the decimal hash of the joined text: title "A" and msg "B" give
        // "AB".hashCode() = 65*31+66 = 2081, so the tag is "2081"; a null title joins as the text
        // "null".
        String tag = "" + (title + msg).hashCode();
        DialogFragment infoDialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (infoDialog == null)
            infoDialog = InfoDialog.newInstance(title, msg);

        if (!infoDialog.isAdded())
            infoDialog.show(getFragmentManager(), tag);
    }

    protected void showInfoDialog(String msg) {
        showInfoDialog(null, msg);
    }

    protected void showInfoDialog(int msgResId) {
        // -1 marks that there is no title resource.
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

    public static class InfoDialog extends KDialogFragment {
        private static final String ARG_TITLE = "title";
        private static final String ARG_MESSAGE = "msg";

        public static InfoDialog newInstance(String title, String msg) {
            Bundle b = new Bundle();
            // A null title is left out of the bundle, so onCreateDialog reads null back and leaves
            // the dialog untitled.
            if (title != null)
                b.putString(ARG_TITLE, title);
            b.putString(ARG_MESSAGE, msg);

            InfoDialog f = new InfoDialog();
            f.setArguments(b);
            return f;
        }

        /**
         * Built from the arguments bundle, so a recreated dialog shows the same text.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismiss();
                                }
                            }
                    )
                    .create();

            String title = getArguments().getString(ARG_TITLE);
            if (title != null)
                dialog.setTitle(title);

            return dialog;
        }
    }
}

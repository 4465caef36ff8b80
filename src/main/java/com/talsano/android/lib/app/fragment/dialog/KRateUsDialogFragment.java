/*
 * Asks the user to rate the app; KDrawerMenuActivity shows it from onBackPressed.
 */
package com.talsano.android.lib.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talsano.R;
import com.talsano.android.lib.app.util.KAppUtils;

public class KRateUsDialogFragment extends KDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.k_rt_dlog_title)
                .setMessage(R.string.k_rt_dlog_msg)
                .setPositiveButton(R.string.k_rt_dlog_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity may already be gone when the button is clicked, in which
                        // case rating is skipped.
                        if (getActivity() != null)
                            KAppUtils.rateApp(getActivity());

                        dismiss();
                    }
                })
                .setNeutralButton(R.string.k_rt_dlog_neutral_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button closes the dialog and also finishes the host,
                        // completing the back press that opened it.
                        dismiss();

                        if (getActivity() != null)
                            getActivity().finish();
                    }
                })
                .create();
    }
}

/*
 * Dialog fragment base whose dismiss also removes the fragment from its manager.
 */
package com.talsano.android.lib.app.fragment.dialog;

import android.os.Build;
import android.support.v4.app.DialogFragment;

public class KDialogFragment extends DialogFragment {

    @Override
    public void dismiss() {
        super.dismiss();

        try {
            // The extra remove transaction runs only on Jelly Bean (API 16) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            // Failures while removing the fragment are ignored
        }
    }
}

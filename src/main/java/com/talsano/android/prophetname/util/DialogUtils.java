/*
 * Shows one of five app dialogs, chosen by a type constant. A fragment already attached under the
 * type's tag is reused instead of creating a second one. Each type maps to its own dialog factory,
 * and the how-to-recite type also needs a language code to build its page path.
 */
package com.talsano.android.prophetname.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.talsano.android.lib.app.fragment.dialog.KWebViewDialogFragment;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.fragment.dialog.DownloadConsentDialogFragment;
import com.talsano.android.prophetname.fragment.dialog.GotoDialogFragment;
import com.talsano.android.prophetname.fragment.dialog.NoInternetProceedDialogFragment;
import com.talsano.android.prophetname.fragment.dialog.SongChooserDialogFragment;

public class DialogUtils {

    public static final int TYPE_SONG_CHOOSER = 1201;
    public static final int TYPE_GO_TO_NAME = 1202;
    public static final int TYPE_HOW_TO_RECITE = 1203;
    public static final int TYPE_NO_INTERNET_PROCEED = 1204;
    public static final int TYPE_DOWNLOAD_CONSENT = 1205;

    public static void show(FragmentManager manager, int dialogType) {
        // Passes a null language code, so TYPE_HOW_TO_RECITE through this overload always throws.
        show(manager, dialogType, null);
    }

    public static void show(FragmentManager manager, int dialogType, String langCode) {

        // For TYPE_GO_TO_NAME the tag is "1202Dialog". The same tag is used both for the lookup
        // and for show, which is what makes reuse work.
        String dTag = dialogType + "Dialog";

        // Retrieve dialog if it is already available, or create a new one
        DialogFragment dialog = (DialogFragment)manager.findFragmentByTag(dTag);
        // A fragment found by tag is reused as it is, so a different langCode on a later call does
        // not change its page.
        if(dialog == null) {

            switch (dialogType) {
                case TYPE_SONG_CHOOSER:
                    dialog = SongChooserDialogFragment.newInstance();
                    break;
                case TYPE_GO_TO_NAME:
                    dialog = GotoDialogFragment.newInstance();
                    break;
                case TYPE_NO_INTERNET_PROCEED:
                    dialog = NoInternetProceedDialogFragment.newInstance();
                    break;
                case TYPE_HOW_TO_RECITE:
                    if(TextUtils.isEmpty(langCode)) {
                        throw new RuntimeException("Lang code required");
                    }
                    dialog = KWebViewDialogFragment.newInstance(R.style.Theme_AppCompat_Light, R.string.reci_title,
                            "file:///android_asset/content/"+langCode+"/asmaulhusna_wiki.html");
                    break;
                case TYPE_DOWNLOAD_CONSENT:
                    dialog = DownloadConsentDialogFragment.newInstance();
                    break;
                default:
                    // Types outside the five constants fail immediately instead of leaving dialog
                    // null for the isAdded call.
                    throw new RuntimeException("No dialog of such type: " + dialogType);
            }
        }

        // Display dialog if it hasn't been added
        if (!dialog.isAdded()) {
            dialog.show(manager, dTag);
        }
    }
}

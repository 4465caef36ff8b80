/*
 * Shows a list of feedback types and, when one is picked, opens an email chooser with a subject
 * prefilled for that type.
 */
package com.talsano.android.lib.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.talsano.R;

public class KFeedbackTypeListDialogFragment extends KDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rows come from the k_fd_feedback_type string array; adapter is final so the click
        // listener can read the picked label.
        final ListAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.k_fd_feedback_type, R.layout.k_row_simple_item);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.k_fd_dlog_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();

                        String appName = getString(R.string.app_name);
                        // With app_name "Notes" and the picked row "Bug", the subject becomes
                        // "Notes: Bug".
                        String subject = String.format("%s: %s", appName, adapter.getItem(which));

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type steers the chooser toward apps that send email.
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        startActivity(Intent.createChooser(intent, getString(R.string.k_fd_give_feedback)));
                    }
                })
                .create();
    }
}

/*
 * Drives an activation flow as a chain of numbered dialogs, and keeps its progress across
 * configuration changes by passing one state object from each activity instance to the next.
 * onCreate either builds fresh state and opens dialog 1, or reattaches the retained state. In the
 * second case, if a callback finished while no activity was attached, it swaps the progress dialog
 * for the success or failure dialog. onRetainNonConfigurationInstance clears the weak
 * back-reference before handing the state over. onPrepareDialog fills the result dialogs' message
 * from the callback's result each time they are shown.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import unnamed.ActivationCancelListener;
import unnamed.ActivationCancelListener2;
import unnamed.ActivationCancelListener3;
import unnamed.ActivationClickListener2;
import unnamed.ActivationClickListener3;
import unnamed.ActivationDismissListener;
import unnamed.ActivationDismissListener2;
import unnamed.FinishActivityListener;
import unnamed.RdpUtils;

public class ActivationActivity extends Activity {
    /**
     * Outlives each activity instance: it holds the weak activity reference, the title resource
     * id, and the callback whose finished flag and result decide which dialog appears.
     */
    public RdpUtils state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only when the activity is recreated after a configuration change, because
        // onRetainNonConfigurationInstance returned this same object.
        state = (RdpUtils) getLastNonConfigurationInstance();
        if (state == null) {
            state = new RdpUtils();
            // The reference is weak, so the retained state does not keep a destroyed activity
            // alive; every new instance points it at itself again.
            state.activityRef = new WeakReference<>(this);
            Intent intent = getIntent();
            // The title comes from the intent extra, or falls back to the default activation title
            // resource when the extra is absent.
            state.dialogTitleId = intent.getIntExtra("com.fenreto.android.rdpclient.activation_dialog_title", R.string.activation_dialog_title);
            showDialog(1);
        } else {
            state.activityRef = new WeakReference<>(this);
            // A callback flagged as finished got its result while no activity was attached, so the
            // progress dialog was left up across recreation. It is swapped for a result dialog, and
            // the flag is cleared so this happens only once.
            if (state.callback != null && state.callback.finished) {
                dismissDialog(4); //progress dialog
                if (state.callback.result.failed) {
                    showDialog(6);
                } else {
                    showDialog(5);
                }
                state.callback.finished = false;
            }
        }

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Clearing first means that anything reading activityRef between this call and the next
        // onCreate gets null instead of the activity being torn down.
        state.activityRef.clear();
        return state;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id not handled below falls through every case and returns null.
        Dialog dialog = null;
        AlertDialog.Builder alertDialogBuilder ;
        switch (id) {
        case 2: //trial activation dialog
            alertDialogBuilder = new AlertDialog.Builder(this);
            dialog = alertDialogBuilder.setTitle(R.string.trial_activation_dialog_title)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setMessage(getString(R.string.trial_activation_dialog_message))
            .setPositiveButton(android.R.string.ok, new ActivationClickListener2(this))
            .setNegativeButton(android.R.string.cancel, new FinishActivityListener(this))
            .setOnCancelListener(new ActivationCancelListener(this))
            .create();
            break;
        case 3: //activation code entry dialog
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View codeEntryView = inflater.inflate(R.layout.activation_code_entry_view, null);
            final EditText codeEntry = (EditText) codeEntryView.findViewById(R.id.activation_code_edit);
            alertDialogBuilder = new AlertDialog.Builder(this);
            dialog = alertDialogBuilder.setTitle(R.string.activation_code_entry_dialog_title)
            .setView(codeEntryView)
            .setPositiveButton(android.R.string.ok, new ActivationClickListener3(this, codeEntry))
            .setNegativeButton(android.R.string.cancel, new FinishActivityListener(this))
            .setOnCancelListener(new ActivationCancelListener2(this))
            .create();
            break;
        case 4: //progress dialog
            // The dialog is cancellable, and cancelling it goes to ActivationCancelListener3
            // rather than only closing the dialog.
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setIndeterminate(true);
            ((ProgressDialog)dialog).setMessage(getString(R.string.activation_progress_dialog_title));
            ((ProgressDialog)dialog).setCancelable(true);
            ((ProgressDialog)dialog).setOnCancelListener(new ActivationCancelListener3(this));
            break;
        case 5: //activation succeeded dialog
            alertDialogBuilder = new AlertDialog.Builder(this);
            dialog = alertDialogBuilder.setTitle(R.string.activation_succeeded_dialog_title)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setMessage("")
            .setPositiveButton(android.R.string.ok, new ActivationDismissListener(this))
            .create();
            break;
        case 6: //activation failed dialog
            alertDialogBuilder = new AlertDialog.Builder(this);
            dialog = alertDialogBuilder.setTitle(R.string.activation_failed_dialog_title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage("")
            .setPositiveButton(android.R.string.ok, new ActivationDismissListener2(this))
            .create();
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every display of a dialog, whereas onCreateDialog runs once per id, so
        // dialogs 5 and 6 always show the current result message.
        switch (id) {
        case 5:
        case 6:
            // Both the callback and its result must be non-null; otherwise the dialog keeps
            // whatever message it last had, which starts out empty.
            if(state.callback != null &&
                state.callback.result != null) {
                ((AlertDialog)dialog).setMessage(state.callback.result.message);
            }
            break;
        }
    }


}

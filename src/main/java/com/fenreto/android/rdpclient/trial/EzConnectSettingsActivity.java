/*
 * Lets the user switch EzConnect on or off, enter its credentials and run a connection attempt
 * through a task kept in a TaskHolder, then reports the outcome. The holder is passed across
 * configuration changes through onRetainNonConfigurationInstance and
 * getLastNonConfigurationInstance. onDestroy clears the task's activity link, and onResume
 * re-links it and then drops a cancelled task, shows a finished task's result or reopens the
 * progress dialog. Listener classes reach private state through the static accessors. Success
 * saves the credentials and finishes with RESULT_OK, and an error shows dialog 1 with its message.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.EzConnectCheckListener;
import unnamed.EzConnectConnectClickListener;
import unnamed.EzConnectCancelClickListener;
import unnamed.EzConnectDismissListener;
import unnamed.DismissClickListener;
import unnamed.ErrorResult;
import unnamed.NoOpCancelListener;
import unnamed.SuccessResult;
import unnamed.TaskHolder;

public class EzConnectSettingsActivity extends Activity
{
    /**
     * The same object is returned from onRetainNonConfigurationInstance, so a task started before
     * a rotation is still reachable afterwards.
     */
    public TaskHolder connectionState;

    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restore connection task if the activity is restarted because
        // of configuration change.
        this.connectionState = (TaskHolder) getLastNonConfigurationInstance();
        // There is no retained holder on a first launch, so a new one is made.
        if (this.connectionState == null) {
            this.connectionState = new TaskHolder();
        }

        setContentView(R.layout.ez_connect_settings);
        final App app = App.getInstance(this);

        final CheckBox useEzConnectCheckBox =
            (CheckBox) findViewById(R.id.enable_ez_connect_checkbox);
        this.usernameEdit = (EditText) findViewById(R.id.username_edit);
        this.passwordEdit = (EditText) findViewById(R.id.password_edit);

        final Button okButton = (Button) findViewById(R.id.ok_button);
        final Button cancelButton = (Button) findViewById(R.id.cancel_button);

        // The checkbox and the enabled state of the credential fields both start from the stored
        // flag, so the fields can be edited only while EzConnect is on.
        final boolean enabled = App.getInstance(this).isEzConnectEnabled();
        useEzConnectCheckBox.setChecked(enabled);
        setCredentialsEnabled(enabled);

        usernameEdit.setText(app.getEzConnectUsername());
        passwordEdit.setText(app.getEzConnectPassword());

        useEzConnectCheckBox.setOnCheckedChangeListener(
            new EzConnectCheckListener(this));

        okButton.setOnClickListener(
            new EzConnectConnectClickListener(this, app, useEzConnectCheckBox));

        cancelButton.setOnClickListener(
            new EzConnectCancelClickListener(this));
    }

    private void setCredentialsEnabled(boolean enabled)
    {
        this.usernameEdit.setEnabled(enabled);
        this.passwordEdit.setEnabled(enabled);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only a task whose activity link is null is re-linked, and onDestroy leaves it in that
        // state. A task that still points at this activity is left alone.
        if (this.connectionState.task != null &&
            this.connectionState.task.activity == null) {

            this.connectionState.task.activity = this;
            // cancelled is checked before done, so a task that was cancelled is dropped without
            // its result being shown.
            if (this.connectionState.task.cancelled) {
                // If the task was cancelled while UI was detached.
                this.connectionState.task = null;
            } else if (this.connectionState.task.done) {
                // If the task finished while UI was detached.
                this.connectionState.task.result.display(this);
                // The task is cleared after its result is shown, so a later onResume does not show
                // the same result again.
                this.connectionState.task = null;
            } else {
                showConnectingDialog();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unlinking the task keeps it from reporting to a destroyed activity; the next instance
        // links it again in onResume.
        if (this.connectionState.task != null) {
            this.connectionState.task.activity = null;
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return this.connectionState;
    }

    private void showConnectingDialog()
    {
        // Each call builds a new dialog and replaces the stored reference. A touch outside does
        // not cancel it, but a cancel runs EzConnectDismissListener.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(
            "Connecting to " +
            App.getInstance(this).getXmppServerAddress() + " ...");
        this.progressDialog.setOnCancelListener
            (new EzConnectDismissListener(this));
        this.progressDialog.show();
    }

    public static EditText getUsernameEdit(
        final EzConnectSettingsActivity activity)
    {
        return activity.usernameEdit;
    }
    private EditText usernameEdit;

    public static EditText getPasswordEdit(
        final EzConnectSettingsActivity activity)
    {
        return activity.passwordEdit;
    }
    private EditText passwordEdit;

    /**
     * Stores the message and also returns it, so a caller can set and use it in one expression.
     */
    public static String setErrorMessage(
        final EzConnectSettingsActivity activity,
        final String message)
    {
        activity.errorMessage = message;
        return activity.errorMessage;
    }
    private String errorMessage;

    public static void setCredentialFieldsEnabled(
        final EzConnectSettingsActivity activity,
        final boolean state)
    {
        activity.setCredentialsEnabled(state);
    }

    public static void showConnectProgress(
        final EzConnectSettingsActivity activity)
    {
        activity.showConnectingDialog();
    }

    public static void cancelConnectTask(
        final EzConnectSettingsActivity activity)
    {
        // Returns without doing anything unless a task exists and its status is RUNNING, so a
        // pending or finished task stays in the holder.
        if (activity.connectionState.task == null ||
            activity.connectionState.task.getStatus() != AsyncTask.Status.RUNNING) {
            return;
        }
        // cancel(true) allows the worker thread to be interrupted. The holder is cleared at once,
        // so onResume will not re-link this task.
        activity.connectionState.task.cancel(true);
        activity.connectionState.task = null;
    }

    public final void onConnectSuccess(final SuccessResult r)
    {
        final App app = App.getInstance(this);
        final Toast toast =
            Toast.makeText(this,
                "Connected to " +
                app.getXmppServerAddress(),
                Toast.LENGTH_SHORT);
        toast.show();
        // The enabled flag is set and the credentials from the result are saved only on this
        // success path.
        app.setEzConnectEnabled(true);
        app.saveEzConnectCredentials(r.userName, r.password);
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    public final void onConnectError(final ErrorResult r)
    {
        this.errorMessage = r.message;
        // onCreateDialog builds dialog 1 only once, but onPrepareDialog sets the current message
        // before every showing, so a later error shows its own text.
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id) {
        case 1:
            // The empty message is replaced by errorMessage in onPrepareDialog before each
            // display.
            dialog =
                new AlertDialog.Builder(this)
                    .setTitle("Simple Connect settings")
                    .setMessage("")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok,
                        new DismissClickListener())
                    .setOnCancelListener(
                        new NoOpCancelListener())
                    .create();
            break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id) {
          case 1:
              final AlertDialog alertDialog = (AlertDialog) dialog;
              alertDialog.setMessage(this.errorMessage);
              break;      
        }
    }
}

/*
 * Replaces dialog 1 of ActivationActivity with a not-activated dialog that offers a trial button
 * and a buy button, with the activate button hidden. onCreateDialog builds the dialog's views and
 * listeners, and onPrepareDialog runs before each showing to enable the trial button only when no
 * license exists or the license does not match this device. Any other dialog id is handled by the
 * base class.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.List;

import unnamed.License;
import unnamed.FinishActivityListener;
import unnamed.TrialDialogClickListener;
import unnamed.BuyButtonListener;
import unnamed.CancelFinishListener2;

public class TrialActivationActivity extends ActivationActivity {
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1: // not-activated dialog
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.activation_view, null);
                Button trialButton = (Button) view.findViewById(R.id.activate_view_activate_trial_button);
                Button activateButton = (Button) view.findViewById(R.id.activate_view_activate_button);
                Button buyButton = (Button) view.findViewById(R.id.activate_view_buy_button);
                trialButton.setOnClickListener(new TrialDialogClickListener(this));
                activateButton.setVisibility(View.GONE);
                // The same intent serves the buy button, and also checks whether any app on the
                // device can handle it.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.fenreto.android.rdpclient"));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PackageManager packageManager = getPackageManager();
                // MATCH_DEFAULT_ONLY limits the check to activities that accept the default
                // category; an empty list makes marketAvailable false and is passed to
                // BuyButtonListener.
                List<ResolveInfo> marketsList = packageManager.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean marketAvailable = marketsList.size() > 0;
                buyButton.setOnClickListener(new BuyButtonListener(this, marketAvailable, marketIntent));
                // Both the negative button and cancelling the dialog are handed to listeners built
                // with this activity.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(state.dialogTitleId)
                        .setView(view)
                        .setNegativeButton(R.string.not_activated_dialog_negative_button_text, new FinishActivityListener(this))
                        .setOnCancelListener(new CancelFinishListener2(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1: // not-activated dialog
                App app = App.getInstance((Context) this);
                License license = app.getLicense();
                // The null check short-circuits, so license.gracePeriod and getDeviceIdentifier
                // are reached only when a license exists; a license that matches the device
                // disables the trial button.
                boolean trialAvailable = ((license == null) || !(license.matchesDevice(app.getDeviceIdentifier(license.gracePeriod))));
                Button trialButton = (Button) dialog.findViewById(R.id.activate_view_activate_trial_button);
                trialButton.setEnabled(trialAvailable);
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }
}

/*
 * A DialogPreference that calls an optional listener when the positive button is clicked, before
 * the base class handles the click.
 */
package com.fenreto.android.rdpclient.trial;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import unnamed.PositiveButtonClickListener;

public class SimpleDialogPreference extends DialogPreference {
    private PositiveButtonClickListener positiveClickListener;

    public SimpleDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositiveButtonClickListener(PositiveButtonClickListener listener) {
        this.positiveClickListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null listener or any other button goes straight to the base class handling.
        if (which == DialogInterface.BUTTON_POSITIVE && positiveClickListener != null) {
            positiveClickListener.onPositiveButtonClick();
        }
        super.onClick(dialog, which);
    }

}

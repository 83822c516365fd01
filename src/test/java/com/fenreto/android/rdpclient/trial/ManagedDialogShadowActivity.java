package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test support, not a test: Robolectric's showDialog calls onPrepareDialog before the dialog is
 * created (AlertDialog content not installed yet) and only once. Android creates the dialog
 * (onCreateDialog, then dispatchOnCreate) and calls onPrepareDialog on every showing; this shadow
 * does the same. Registered for all tests in robolectric.properties.
 */
@Implements(Activity.class)
public class ManagedDialogShadowActivity extends ShadowActivity {
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            if (dialog == null) {
                return false;
            }
            dialog.create();
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
        dialog.show();
        return true;
    }
}

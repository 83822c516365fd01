package com.fenreto.android.rdpclient.trial;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DrawingEngine;

/**
 * Tries a session by hand: saves a direct server for 127.0.0.1 port -Dstart.port (3389) with
 * security option -Dstart.security (1 standard RDP security, 2 TLS), taps it in the server list,
 * creates and starts the session screen behind the licence check, answers a certificate warning
 * with "allow once", types -Dstart.type (if given), writes the remote desktop to
 * target/start-session.png, prints any message the screen shows and disconnects. Native graphics,
 * so it runs on its own, like StartApp; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

    // App sends System.out to the log when it starts
    private static PrintStream out;

    @BeforeClass
    public static void keepOut() {
        out = System.out;
    }

    @Test
    public void start() throws Exception {
        ActivityController<SessionActivity> controller = SessionActivityTest.openSavedServer(
                Integer.getInteger("start.port", 3389), Integer.getInteger("start.security", 1));
        SessionActivity activity = controller.get();
        for (int i = 0; i < 600 && !activity.isConnected(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && "Security warning".equals(shadowOf(dialog).getTitle())) {
                out.println("(certificate warning: allow once)");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            }
        }
        SessionView view = (SessionView) ((ViewGroup) activity.findViewById(R.id.main_view_frame)).getChildAt(0);
        String text = System.getProperty("start.type", "");
        for (int i = 0; activity.isConnected() && i < text.length(); i++)
            SessionView.getKeyboardEmulator(view).sendKeyTap(text.charAt(i));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
            out.println("-- dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
        Field field = DrawingEngine.class.getDeclaredField("bitmap");
        field.setAccessible(true);
        Bitmap desktop = (Bitmap) field.get(SessionActivity.getRdpEngine(activity).displayHandler);
        if (activity.isConnected() && desktop != null) {
            try (FileOutputStream png = new FileOutputStream("target/start-session.png")) {
                desktop.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            out.println("(connected; picture of the desktop: target/start-session.png)");
        }
        shadowOf(activity).clickMenuItem(4);
        controller.stop().destroy();
        out.println("(disconnected)");
    }
}

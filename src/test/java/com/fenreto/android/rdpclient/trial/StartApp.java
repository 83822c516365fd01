/*
 * Starts the app from its launcher intent and follows each activity it starts in turn, printing
 * each screen's title, texts, buttons and list rows to the saved standard output. Each screen is
 * also saved as a PNG of its decor view, with any showing dialog drawn centred over a dimmed copy.
 * start() repeats show() on each intent returned by getNextStartedActivity until none is left.
 * print() walks the view tree depth first, and rowText() flattens a list row into one line.
 */
package com.fenreto.android.rdpclient.trial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone's launcher does and shows each screen it reaches: prints its title,
 * texts and list rows and writes a picture of it to target/start-&lt;activity&gt;.png. With
 * -Dstart.accept=true it accepts the licence agreement. Native graphics, so that the picture shows
 * the screen; hence it runs only on its own, in its own JVM (see the README), since the JNI
 * libraries load into one sandbox per JVM. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    // App sends System.out to the log when it starts
    private static PrintStream out;

    @BeforeClass
    public static void keepOut() {
        // Captured before the app starts and redirects System.out, so the printing still reaches
        // the console.
        out = System.out;
    }

    @Test
    public void start() throws Exception {
        // The same intent a launcher uses, so the first screen is whatever the manifest declares.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = show(intent);
        // Accepts only when the flag is set and the current screen has the accept button.
        if (Boolean.getBoolean("start.accept") && activity.findViewById(R.id.accept_button) != null) {
            out.println("(accept)");
            activity.findViewById(R.id.accept_button).performClick();
        }
        // Each screen may start another; the chain is followed until a screen starts nothing.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
            activity = show(intent);
        if (activity.isFinishing())
            out.println("(the app has finished)");
    }

    private Activity show(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, so any screen the app starts
        // can be built.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Gives background work time to post its results, then idles the looper to run them before
        // anything is printed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that finishes at once is not printed or drawn; its next intent is still
        // followed by start().
        if (activity.isFinishing())
            return activity;
        String name = activity.getClass().getSimpleName();
        out.println("== " + name + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("-- dialog:");
            View window = dialog.getWindow().getDecorView();
            print(window);
            // Alpha 0x99 over black dims the screen behind the dialog.
            canvas.drawColor(0x99000000);
            // Centres the dialog: with an 800-wide screen and a 600-wide dialog, the offset is
            // (800 − 600) / 2 = 100.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2);
            window.draw(canvas);
        }
        File png = new File("target/start-" + name + ".png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("(picture: " + png + ")");
        return activity;
    }

    private void print(View view) throws Exception {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            out.println("[page " + url + "]");
            try (InputStream page = view.getContext().getAssets().open(url.replace("file:///android_asset/", ""))) {
                out.println(new Scanner(page, "UTF-8").useDelimiter("\\A").next().replaceAll("<[^>]*>", "").trim());
            }
        } else if (view instanceof Button) {
            out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.println(((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.println("- " + rowText(((ViewGroup) view).getChildAt(i)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }

    // The visible texts of a list row, in one line
    private String rowText(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Joins the non-empty texts with " / ". For children "PC1", "" and "Saved": "PC1",
            // then "PC1" again, then "PC1 / Saved".
            String child = rowText(((ViewGroup) view).getChildAt(i));
            text += text.isEmpty() || child.isEmpty() ? child : " / " + child;
        }
        return text;
    }
}

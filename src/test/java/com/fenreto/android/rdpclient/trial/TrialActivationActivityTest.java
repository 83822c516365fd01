/*
 * Drives the licence gate around the session screen and the trial screen under Robolectric.
 * startSession saves a server on a port that nothing listens on, picks it in the server list and
 * builds the session screen from the intent that list records. The two session tests check that
 * resuming without a licence finishes the screen and opens the trial screen, while pausing before
 * the check's result arrives only finishes it. The other tests open the trial screen directly and
 * press its buy, trial, cancel and confirm controls, reading each new dialog through
 * ShadowDialog.getLatestDialog and idling the main looper so queued clicks and finish calls run.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DatabaseHelper;
import unnamed.DatabaseHelperCallback;
import unnamed.ServerInfo;

@RunWith(RobolectricTestRunner.class)
public class TrialActivationActivityTest {
    /**
     * Cast to App so strings and preferences come from the same application object the screens run
     * in.
     */
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // Written with commit, which is synchronous, so the value is stored before any screen
        // built later in a test reads preferences; AboutDialogTest sets the same key the same way.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_ez_connect_key", false).commit();
    }

    /** A session for a saved server on a closed local port, created and started (not resumed). */
    private ActivityController<SessionActivity> startSession() throws Exception {
        DirectServer server = new DirectServer();
        server.host = "127.0.0.1";
        // Port 0 lets the system pick a free port, and closing the socket when the try ends leaves
        // nothing listening there when the session connects.
        try (ServerSocket closed = new ServerSocket(0)) {
            server.port = closed.getLocalPort();
        }
        // The server is saved through a fresh helper on the "main" database, and only afterwards
        // is ServersActivity built.
        server.save(new DatabaseHelper(app, "main", new DatabaseHelperCallback(app)).getSession());
        ServersActivity list = Robolectric.buildActivity(ServersActivity.class).create().get();
        list.selectServer(server);
        // Under Robolectric selectServer only records the intent it starts; replaying it into
        // buildActivity gives SessionActivity the same extras.
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Only create and start run here; each test decides whether resume and pause follow, which
        // is all that separates the two session tests.
        return Robolectric.buildActivity(SessionActivity.class, intent).create().start();
    }

    /**
     * Up to 100 rounds of 50 ms sleep plus a drained main looper give a check on another thread
     * about 5 seconds to post its result; the loop stops early once the screen is finishing, and
     * the caller asserts either way.
     */
    private static void waitForFinish(SessionActivity session) throws InterruptedException {
        for (int i = 0; i < 100 && !session.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resumedSessionWithoutLicenceIsStoppedAndTrialDialogOpens() throws Exception {
        SessionActivity session = startSession().resume().get();
        waitForFinish(session);
        assertTrue(session.isFinishing());
        // With no licence stored, the hand-over to the trial screen shows up as the next started
        // intent of the finished session.
        Intent trialIntent = shadowOf(session).getNextStartedActivity();
        assertEquals(TrialActivationActivity.class.getName(), trialIntent.getComponent().getClassName());

        // setup runs create, start and resume, so the not-activated dialog is already showing when
        // the latest dialog is read.
        TrialActivationActivity trial = Robolectric.buildActivity(TrialActivationActivity.class, trialIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.not_activated_dialog_title), shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.findViewById(R.id.activate_view_activate_trial_button).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.activate_view_activate_button).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.activate_view_buy_button).getVisibility());
        Button close = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.not_activated_dialog_negative_button_text), close.getText().toString());
        // The click's work goes through the main looper; the idle is what lets the screen reach
        // finishing.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trial.isFinishing());
    }

    @Test
    public void sessionPausedBeforeTheCheckFailsOnlyFinishes() throws Exception {
        ActivityController<SessionActivity> controller = startSession();
        // the check runs on its own thread; its result waits on the main looper until after pause
        SessionActivity session = controller.resume().pause().get();
        waitForFinish(session);
        assertTrue(session.isFinishing());
        // No recorded intent means the paused screen finished without opening the trial screen.
        assertNull(shadowOf(session).getNextStartedActivity());
    }

    private TrialActivationActivity openTrialScreen() {
        Intent intent = new Intent(app, TrialActivationActivity.class);
        // The extra carries a string resource id, not text; it is the title the session test finds
        // on the dialog opened from a session.
        intent.putExtra("com.fenreto.android.rdpclient.activation_dialog_title", R.string.not_activated_dialog_title);
        return Robolectric.buildActivity(TrialActivationActivity.class, intent).setup().get();
    }

    @Test
    public void buyOpensTheStoreSearchOrWithoutAStoreTheWebPage() {
        TrialActivationActivity activity = openTrialScreen();
        // The buttons live in the dialog, not the activity, so they are looked up in the latest
        // dialog's views.
        ShadowDialog.getLatestDialog().findViewById(R.id.activate_view_buy_button).performClick();
        // With nothing registered for the store search, buy falls back to viewing a web page.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://usd.swreg.org/cgi-bin/s.cgi?s=STORE_ID&p=PRODUCT_ID&q=1&v=0&d=0", web.getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.fenreto.android.rdpclient"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Search";
        // Registering a resolver for exactly this market search makes the package manager report a
        // store for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        // A second screen, opened after the resolver is added, supplies a fresh dialog to click.
        activity = openTrialScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.activate_view_buy_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only action and data are compared; the registered store's component is not checked.
        assertEquals(market.getData(), started.getData());
    }

    @Test
    public void activateTrialAsksToConfirmAndCancelLeaves() {
        TrialActivationActivity activity = openTrialScreen();
        // The trial button opens a confirmation dialog in front of the first one.
        ShadowDialog.getLatestDialog().findViewById(R.id.activate_view_activate_trial_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.trial_activation_dialog_title), shadowOf(confirm).getTitle().toString());
        assertEquals(app.getString(R.string.trial_activation_dialog_message), shadowOf(confirm).getMessage().toString());
        // Cancelling the confirmation leaves the whole screen, not just the dialog.
        confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmedTrialRunsActivationTaskWithTheProgressDialog() throws Exception {
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        BlockingQueue<Throwable> crashes = new LinkedBlockingQueue<>();
        // The wrapper still forwards every crash to the app's handler so the app can record it,
        // and queues only crashes from threads named AsyncTask..., where the activation task runs.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                appHandler.uncaughtException(thread, e);
            } finally {
                if (thread.getName().startsWith("AsyncTask")) {
                    crashes.add(e);
                }
            }
        });
        try {
            TrialActivationActivity activity = openTrialScreen();
            ShadowDialog.getLatestDialog().findViewById(R.id.activate_view_activate_trial_button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Idling runs the confirm click's work, which puts up the progress dialog.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            assertTrue(progress.isShowing());

            // The device id is built on App's hidden modulus (an empty literal): the task dies
            // there, before any request, and the app records the crash. The progress dialog stays.
            Throwable crash = crashes.poll(20, TimeUnit.SECONDS);
            // The task's failure arrives wrapped, so the NumberFormatException is checked as its
            // cause.
            assertTrue(crash.getCause() instanceof NumberFormatException);
            // Idle again so anything the app posted to the main looper after the crash runs before
            // its preferences are read.
            shadowOf(Looper.getMainLooper()).idle();
            // The crash flag is set in the app's own preferences file, and productLicense is
            // absent there, so no licence was stored.
            assertTrue(app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", 0).getBoolean("unchaughtExceptionDetected", false));
            assertFalse(app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", 0).contains("productLicense"));
            // assertSame shows that no other dialog replaced the progress dialog after the crash.
            assertSame(progress, ShadowDialog.getLatestDialog());
            assertTrue(progress.isShowing());

            // Back on the progress dialog leaves the screen
            progress.cancel();
            // cancel takes the same path as back on a cancelable dialog; the idle lets the
            // resulting finish take effect.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            // Restored in finally so a failed assertion does not leave the wrapper in place for
            // later tests in the same JVM.
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
    }
}

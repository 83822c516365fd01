/*
 * Checks MainActivity's first-start flow under Robolectric. With no licence flag in the
 * application preferences, it shows the agreement page with accept and decline buttons. Accepting
 * stores the flag, finishes, and hands over to ServersActivity; declining finishes without storing
 * the flag or starting anything. A stored flag skips straight to ServersActivity. Servers are
 * written directly to the "main" database so the list shown after accepting can be checked.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DatabaseHelper;
import unnamed.DatabaseSession;

/** The start: the agreement on a new install, then the server list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the Robolectric application context; the preferences and database the activity reads
     * live under it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences appPrefs() {
        // The file name and the "licenseAccepted" key match what the accept button writes and what
        // a later start checks.
        return context.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", Context.MODE_PRIVATE);
    }

    private void saveServer(String description, String host) {
        DirectServer server = new DirectServer();
        server.description = description;
        server.host = host;
        // Servers go to the "main" database, the one ServersActivity lists; the session is closed
        // in finally even if save throws.
        DatabaseSession session = new DatabaseHelper(context, "main", null).getSession();
        try {
            server.save(session);
        } finally {
            session.database.close();
        }
    }

    @Test
    public void newInstallShowsTheAgreement() {
        // setup() runs create, start and resume; with no flag stored, the agreement layout stays
        // on screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The agreement text comes from a bundled asset, so the check is on the URL the WebView
        // was given.
        assertEquals("file:///android_asset/html/eula.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.license_content)).getLastLoadedUrl());
        assertNotNull(activity.findViewById(R.id.accept_button));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void acceptingShowsTheSavedServers() {
        saveServer("Office", "office.example");
        saveServer("Home", "home.example");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Accepting both saves the flag and leaves for the server list, finishing this activity.
        activity.findViewById(R.id.accept_button).performClick();
        assertTrue(appPrefs().getBoolean("licenseAccepted", false));
        assertTrue(activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServersActivity.class.getName(), next.getComponent().getClassName());
        // The list is built from the very intent MainActivity started, so it receives any extras
        // that intent carries.
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class, next).setup().get();
        // The rows may be filled by work posted to the main looper after setup, so the looper is
        // idled before reading them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = servers.getListView();
        assertEquals(2, list.getAdapter().getCount());
        StringBuilder rows = new StringBuilder();
        // Only rows that exist as laid-out children are read, and both must fit on screen; their
        // order is not asserted.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.first_line)).getText()).append('|');
        assertTrue(rows.toString(), rows.toString().contains("Office") && rows.toString().contains("Home"));
    }

    @Test
    public void decliningFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.decline_button).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(appPrefs().getBoolean("licenseAccepted", false));
        // Declining starts no other activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterStartSkipsTheAgreement() {
        appPrefs().edit().putBoolean("licenseAccepted", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After a stored acceptance the agreement layout is never set, so its WebView is absent.
        assertEquals(null, activity.findViewById(R.id.license_content));
        assertTrue(activity.isFinishing());
        assertEquals(ServersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

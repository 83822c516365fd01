/*
 * Tests the backup agent under Robolectric by subclassing it so every helper it registers is
 * wrapped. Each wrapper records its key when it runs and passes all three callbacks to the real
 * helper. For the tmp_copy_main key, the wrapper also reads the temporary database copy before the
 * real helper sends it. One test turns cloud backup on, then checks the key order, that the copy
 * has hosts but no plain passwords, that the live database keeps its passwords, and that the copy
 * is gone afterwards. The other test writes a copy and checks that restore installs it as the
 * server list's data.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.*;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import unnamed.DatabaseHelper;
import unnamed.DatabaseSession;
import unnamed.ServerInfo;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupAgentTest {

    /** Notes what each helper of the agent is handed; the file transfer itself is the platform's. */
    static class Agent extends CloudBackupAgent {
        /**
         * Keys are added in the order their helpers ran and build up over every onBackup on the
         * same agent, so emptiness after the first call shows that no helper ran.
         */
        final List<String> backedUp = new ArrayList<>();
        /**
         * Set only while the tmp_copy_main helper runs; it stays null if that helper never runs.
         */
        ArrayList<ServerInfo> databaseCopy;

        @Override
        public void addHelper(final String key, final BackupHelper helper) {
            super.addHelper(key, new BackupHelper() {
                public void performBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
                    backedUp.add(key);
                    if (key.equals("tmp_copy_main")) {
                        // The copy must be read here, during its own helper's backup, because the
                        // file no longer exists once onBackup returns. It is closed before the
                        // wrapped helper runs.
                        SQLiteDatabase copy = SQLiteDatabase.openDatabase(getDatabasePath("tmp_copy_main").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                        databaseCopy = ServerInfo.loadAll(copy, null);
                        copy.close();
                    }
                    helper.performBackup(oldState, data, newState);
                }
                public void restoreEntity(BackupDataInputStream data) {
                    helper.restoreEntity(data);
                }
                public void writeNewStateDescription(ParcelFileDescriptor newState) {
                    helper.writeNewStateDescription(newState);
                }
            });
        }
    }

    /**
     * Created in the cache directory if absent, and passed as newState to both onBackup and
     * onRestore.
     */
    ParcelFileDescriptor state;

    @Before
    public void setUp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("pref_enable_ez_connect_key", false).commit();
        state = ParcelFileDescriptor.open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "state"),
            ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Test
    public void backsUpPreferencesAndDatabaseCopyWhenEnabled() throws Exception {
        DirectServer server = new DirectServer();
        server.host = "cloud.example";
        server.password = "secret";
        ServersActivityTest.store(server);

        // create() runs the agent's onCreate on the Robolectric application.
        Agent agent = BackupAgentController.of(new Agent()).create().get();
        // A null oldState stands for a first backup. With the cloud backup preference unset, no
        // helper is expected to run.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
        assertTrue(agent.backedUp.isEmpty());

        PreferenceManager.getDefaultSharedPreferences(agent).edit().putBoolean("pref_backup_to_cloud_key", true).commit();
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
        // The expected keys are in string order, with uppercase "SessionActivity" before the
        // lowercase "com..." keys. For example, "com.fenreto.android." sorts before
        // "com.fenreto.androidr" because '.' comes before 'r'.
        assertEquals("[SessionActivity, com.android.vending.licensing.ServerManagedPolicy, "
            + "com.fenreto.android.rdpclient.trial_preferences, com.fenreto.androidrdpclient.preferences.application, tmp_copy_main]",
            agent.backedUp.toString());
        assertEquals("cloud.example", ((DirectServer) agent.databaseCopy.get(0)).host);
        // Without a master password the copy leaves the plain-text passwords behind.
        assertEquals("", agent.databaseCopy.get(0).password);
        // The live database still holds the password, so the blanking applies only to the copy.
        assertEquals("secret", ServersActivityTest.servers().get(0).password);
        assertFalse(agent.getDatabasePath("tmp_copy_main").exists());
    }

    @Test
    public void restoreInstallsTheDatabaseCopy() throws Exception {
        // The platform's file helper has written the snapshot; the agent puts it in place.
        DatabaseHelper restored = new DatabaseHelper(RuntimeEnvironment.getApplication(), "tmp_copy_main", null);
        // Writes one server into a database named tmp_copy_main, then closes it before the agent
        // handles the file.
        DatabaseSession session = restored.getSession();
        DirectServer server = new DirectServer();
        server.host = "restored.example";
        server.save(session);
        session.database.close();

        Agent agent = BackupAgentController.of(new Agent()).create().get();
        // The backup input is empty and the app version is 1, so any server the list shows can
        // only come from the agent installing the copy.
        agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, state);

        // The list is built after the restore, so row 0 shows what the installed database holds.
        ServersActivity list = Robolectric.buildActivity(ServersActivity.class).setup().get();
        assertEquals("restored.example", ServersActivityTest.rowText(list, 0, R.id.first_line));
        assertFalse(agent.getDatabasePath("tmp_copy_main").exists());
    }
}

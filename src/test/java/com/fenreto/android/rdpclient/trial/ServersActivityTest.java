/*
 * Exercises ServersActivity, the saved-server list, end to end under Robolectric. It covers
 * adding, editing, cloning and deleting servers through the options and context menus and the
 * parameter editors. It also covers importing .rdp files and XML server lists picked through
 * FileExplorerActivity, backing up to and restoring from external storage, and launcher shortcuts.
 * Test data is written straight into the "main" database with store and read back with servers.
 * The static helpers for typing, selecting and reading fields are shared with
 * ServerParametersActivityTest. Background tasks run on real threads, so waitFor polls the
 * activity's tasks fields while idling the main looper.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.DatabaseHelper;
import unnamed.DatabaseSession;
import unnamed.IdentifiedItem;
import unnamed.ServerInfo;
import unnamed.SpinnerItem;

@RunWith(RobolectricTestRunner.class)
public class ServersActivityTest {

    @Before
    public void simpleConnectOff() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("pref_enable_ez_connect_key", false).commit();
    }

    static DatabaseHelper db() {
        // Each call makes a new helper on the "main" database, the one ServersActivity lists from;
        // callers close what they open.
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), "main", null);
    }

    static ArrayList<ServerInfo> servers() {
        // The database is closed in finally, even if loading throws.
        SQLiteDatabase database = db().getReadableDatabase();
        try {
            // cloneServer and importServerList expect the earlier-stored server at index 0.
            return ServerInfo.loadAll(database, null);
        } finally {
            database.close();
        }
    }

    /**
     * Saves through a DatabaseSession, closed even if save throws, and returns the same object for
     * chaining.
     */
    static ServerInfo store(ServerInfo server) {
        DatabaseSession session = db().getSession();
        try {
            server.save(session);
        } finally {
            session.database.close();
        }
        return server;
    }

    /**
     * The gateway overload; the stored gateway's getId() is what the editor's gateway spinner is
     * matched against.
     */
    static Gateway store(Gateway gateway) {
        DatabaseSession session = db().getSession();
        try {
            gateway.save(session);
        } finally {
            session.database.close();
        }
        return gateway;
    }

    static String rowText(ServersActivity list, int position, int line) {
        // Rows are created when the list lays out, which may wait on main-looper work, so the
        // looper is idled before reading the child view.
        shadowOf(Looper.getMainLooper()).idle();
        // position is a child index, so it matches the adapter position only while the list is
        // scrolled to the top.
        return ((TextView) list.getListView().getChildAt(position).findViewById(line)).getText().toString();
    }

    /** Long-presses a row and picks an item of the context menu that opens. */
    static void contextMenu(ServersActivity list, int position, String item) {
        shadowOf(Looper.getMainLooper()).idle();
        // The long press is expected to open an AlertDialog list, which is read back as the latest
        // dialog.
        list.getListView().getChildAt(position).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            // Items are matched by their displayed text, so a renamed entry fails the test instead
            // of clicking the wrong item.
            if (menu.getListView().getItemAtPosition(i).toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
                // The chosen action may post work, such as starting an editor or showing a
                // confirmation, so the looper is idled before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // This is reached only when no item text matches.
        fail("no context menu item " + item);
    }

    static <T extends android.app.Activity> T startNext(ServersActivity list, Class<T> type) {
        // Each call consumes the next started intent, and the activity is built from that very
        // intent so it receives its extras.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * setText runs the field's text listeners, so validation reacts as it would to typing.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(android.app.Activity a, int id, Object value) {
        // The item is chosen by its stored value, not its position; idling lets the spinner's
        // posted selection callback run.
        SpinnerItem.selectByValue((Spinner) a.findViewById(id), value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object selected(android.app.Activity a, int id) {
        // Returns the SpinnerItem's value field, which is compared with the same values passed to
        // select.
        return ((SpinnerItem) ((Spinner) a.findViewById(id)).getSelectedItem()).value;
    }

    @Test
    public void addServer() {
        ActivityController<ServersActivity> list = Robolectric.buildActivity(ServersActivity.class).setup();
        // Options item 1 opens the editor for a new direct server.
        shadowOf(list.get()).clickMenuItem(1);
        DirectServerParametersActivity editor = startNext(list.get(), DirectServerParametersActivity.class);
        type(editor, R.id.server_description, "Office");
        type(editor, R.id.server_address, "office.example:3390");
        type(editor, R.id.server_user_name, "ann");
        editor.findViewById(R.id.save_button).performClick();
        // Save finishes the editor, which returns to the list.
        assertTrue(editor.isFinishing());

        // Pausing and resuming makes the list reload from the database, as when returning from the
        // editor.
        list.pause().resume();
        assertEquals(1, list.get().getListView().getCount());
        assertEquals("Office", rowText(list.get(), 0, R.id.first_line));
        // The second line shows the host and port joined back together from the separately stored
        // fields.
        assertEquals("office.example:3390", rowText(list.get(), 0, R.id.second_line));
        DirectServer saved = (DirectServer) servers().get(0);
        assertEquals("office.example", saved.host);
        assertEquals(3390, saved.port);
        assertEquals("ann", saved.userName);
        // The cloud backup hears of the change.
        assertTrue(shadowOf(new BackupManager(list.get())).isDataChanged());
    }

    @Test
    public void editServer() {
        Gateway gateway = new Gateway();
        gateway.address = "gw.example";
        // The gateway must exist before the editor opens so that the editor's spinner can offer
        // it.
        store(gateway);
        DirectServer server = new DirectServer();
        server.description = "Old";
        server.host = "old.example";
        store(server);

        ActivityController<ServersActivity> list = Robolectric.buildActivity(ServersActivity.class).setup();
        contextMenu(list.get(), 0, "Edit");
        DirectServerParametersActivity editor = startNext(list.get(), DirectServerParametersActivity.class);
        assertEquals("Old", text(editor, R.id.server_description));
        assertEquals("old.example", text(editor, R.id.server_address));

        type(editor, R.id.server_description, "New");
        type(editor, R.id.server_address, "new.example");
        // Value 110 is the resolution that uses the custom width and height typed next.
        select(editor, R.id.server_resolution, 110);
        type(editor, R.id.screen_resolution_width, "1100");
        type(editor, R.id.screen_resolution_height, "700");
        select(editor, R.id.server_color_depth, 300);
        select(editor, R.id.server_keyboard_layout, 1031);
        select(editor, R.id.server_sound_option, 1);
        select(editor, R.id.server_security_layer_option, 2);
        // Speed option 3 leaves the wallpaper box editable, so unchecking it below sticks.
        select(editor, R.id.connection_speed_optimizaton_option_option, 3);
        ((CheckBox) editor.findViewById(R.id.disable_wallpaper)).setChecked(false);
        ((CheckBox) editor.findViewById(R.id.use_rail_checkbox)).setChecked(true);
        type(editor, R.id.rail_application_name_textedit, "notepad");
        Spinner gateways = (Spinner) editor.findViewById(R.id.gateway);
        // Gateways are selected by database id through IdentifiedItem; the looper is idled so the
        // spinner's selection callback runs before saving.
        IdentifiedItem.selectById(gateways, gateway.getId());
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.save_button).performClick();

        // Reloading and editing again checks that each value round-trips through the database.
        list.pause().resume();
        assertEquals("New", rowText(list.get(), 0, R.id.first_line));
        contextMenu(list.get(), 0, "Edit");
        editor = startNext(list.get(), DirectServerParametersActivity.class);
        assertEquals("new.example", text(editor, R.id.server_address));
        assertEquals(110, selected(editor, R.id.server_resolution));
        assertEquals("1100", text(editor, R.id.screen_resolution_width));
        assertEquals("700", text(editor, R.id.screen_resolution_height));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.screen_resolution_custom_parameters).getVisibility());
        assertEquals(300, selected(editor, R.id.server_color_depth));
        assertEquals(1031, selected(editor, R.id.server_keyboard_layout));
        assertEquals(1, selected(editor, R.id.server_sound_option));
        assertEquals(2, selected(editor, R.id.server_security_layer_option));
        assertEquals(3, selected(editor, R.id.connection_speed_optimizaton_option_option));
        assertFalse(((CheckBox) editor.findViewById(R.id.disable_wallpaper)).isChecked());
        // disable_theming is never touched in this test and comes back checked.
        assertTrue(((CheckBox) editor.findViewById(R.id.disable_theming)).isChecked());
        assertTrue(((CheckBox) editor.findViewById(R.id.use_rail_checkbox)).isChecked());
        assertEquals("notepad", text(editor, R.id.rail_application_name_textedit));
        assertEquals(gateway.getId(), ((IdentifiedItem) gateways(editor).getSelectedItem()).getId());
        // Editing updates the existing row rather than adding one.
        assertEquals(1, servers().size());
    }

    static Spinner gateways(android.app.Activity a) {
        return (Spinner) a.findViewById(R.id.gateway);
    }

    @Test
    public void cloneServer() {
        DirectServer server = new DirectServer();
        server.host = "a.example";
        server.colorDepth = 400;
        server.screenWidth = 800;
        server.screenHeight = 600;
        store(server);

        ActivityController<ServersActivity> list = Robolectric.buildActivity(ServersActivity.class).setup();
        // Clone opens the editor prefilled from the source server; saving it adds a new row and
        // leaves the source as it was.
        contextMenu(list.get(), 0, "Clone");
        DirectServerParametersActivity editor = startNext(list.get(), DirectServerParametersActivity.class);
        type(editor, R.id.server_description, "Copy");
        editor.findViewById(R.id.save_button).performClick();

        list.pause().resume();
        assertEquals(2, list.get().getListView().getCount());
        ArrayList<ServerInfo> rows = servers();
        // The original was stored with no description and reads back as an empty string.
        assertEquals("", rows.get(0).description);
        DirectServer copy = (DirectServer) rows.get(1);
        assertEquals("Copy", copy.description);
        assertEquals("a.example", copy.host);
        assertEquals(400, copy.colorDepth);
        assertEquals(800, copy.screenWidth);
        assertEquals(600, copy.screenHeight);
    }

    @Test
    public void deleteServerAfterConfirming() {
        DirectServer server = new DirectServer();
        server.host = "gone.example";
        store(server);

        ActivityController<ServersActivity> list = Robolectric.buildActivity(ServersActivity.class).setup();
        contextMenu(list.get(), 0, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels the delete, so the row stays.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, servers().size());

        contextMenu(list.get(), 0, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete completes through main-looper work, so the looper is idled before checking
        // the database and the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, servers().size());
        assertEquals(0, list.get().getListView().getCount());
        // Deleting also broadcasts the launcher's uninstall-shortcut action; get(0) is the only
        // broadcast this test causes before the check.
        Intent removed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", removed.getAction());
    }

    @Test
    public void editSimpleConnectServer() {
        // The first argument is the stored ezConnectServerId and the second is the name shown in
        // the row; the server is stored even though the preference is off.
        EzConnectServer server = new EzConnectServer("peer-7", "HOMEPC");
        store(server);

        ActivityController<ServersActivity> list = Robolectric.buildActivity(ServersActivity.class).setup();
        assertEquals("HOMEPC", rowText(list.get(), 0, R.id.first_line));
        contextMenu(list.get(), 0, "Edit");
        EzConnectServerParametersActivity editor = startNext(list.get(), EzConnectServerParametersActivity.class);
        // The simple-connect editor hides the address and gateway fields.
        assertEquals(View.GONE, editor.findViewById(R.id.server_address).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.gateway).getVisibility());
        type(editor, R.id.server_user_name, "bob");
        editor.findViewById(R.id.save_button).performClick();

        list.pause().resume();
        // Once a user name is set, the row shows it before the server name, joined by '@'.
        assertEquals("bob@HOMEPC", rowText(list.get(), 0, R.id.first_line));
        EzConnectServer saved = (EzConnectServer) servers().get(0);
        assertEquals("peer-7", saved.ezConnectServerId);
        assertEquals("bob", saved.userName);
        assertEquals(1, servers().size());
    }

    /** A phone with an SD card: external storage is mounted. */
    static File sdCardFile(String name, byte[] content) throws Exception {
        // Storage is marked mounted before the file is written, so Environment's external
        // directory is usable; files go under Download/.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** Walks from the root folder to the file, as a person taps through the folders. */
    static FileExplorerActivity pickFile(ServersActivity list, File file) {
        // The import actions start FileExplorerActivity for a result, and its request intent is
        // kept to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, request.intent).setup().get();
        // The leading slash is dropped before splitting, so /a/b/x.rdp gives a, b and x.rdp.
        String[] names = file.getAbsolutePath().substring(1).split("/");
        for (int i = 0; i < names.length; i++) {
            // The explorer lists folders with a trailing slash and files without one, so every
            // name except the last gets a slash.
            String entry = i < names.length - 1 ? names[i] + "/" : names[i];
            ListView folder = explorer.getListView();
            int position = -1;
            for (int k = 0; k < folder.getCount(); k++) {
                // The last matching position wins; if the entry is missing from the folder, the
                // assertion below fails.
                if (folder.getItemAtPosition(k).equals(entry))
                    position = k;
            }
            assertTrue("no entry " + entry, position >= 0);
            // A null view is enough for the explorer's item listener to open the folder or pick
            // the file.
            folder.performItemClick(null, position, position);
        }
        // Picking a file finishes the explorer with its result.
        assertTrue(explorer.isFinishing());
        // Results are not passed between Robolectric activities automatically, so the explorer's
        // result code and intent are handed to the list here.
        shadowOf(list).receiveResult(request.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        // The explorer is returned so callers can inspect the last folder it showed.
        return explorer;
    }

    /** AsyncTasks run on real threads. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The looper is idled once first, so work posted by the preceding click runs before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Up to 500 rounds of 20 ms gives about 10 s; each round idles so the task's completion
        // callbacks on the main thread can run.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the condition is still false after the wait.
        assertTrue(done.call());
    }

    @Test
    public void importRdpFile() throws Exception {
        // As Windows saves it: UTF-16 little endian with a byte order mark.
        String rdp = "\ufefffull address:s:rdp.example:3391\r\ndesktopwidth:i:1024\r\n"
            + "desktopheight:i:768\r\nsession bpp:i:24\r\nusername:s:carol\r\naudiomode:i:1\r\n"
            + "gatewayusagemethod:i:1\r\ngatewayhostname:s:gw.example\r\n";
        File file = sdCardFile("office.rdp", rdp.getBytes("UTF-16LE"));
        // A non-.rdp file in the same folder, which the explorer must not list.
        sdCardFile("notes.txt", new byte[] { 'x' });

        final ServersActivity list = Robolectric.buildActivity(ServersActivity.class).setup().get();
        // Options item 3 imports a .rdp file through the file explorer.
        shadowOf(list).clickMenuItem(3);
        ListView folder = pickFile(list, file).getListView();
        // Only .rdp files are offered, after the ways up.
        assertEquals(3, folder.getCount());
        // There are three entries and notes.txt is absent; position 1 is the parent-folder link
        // and position 2 is the picked file.
        assertEquals("../", folder.getItemAtPosition(1));
        assertEquals("office.rdp", folder.getItemAtPosition(2));
        // The import runs as a task whose field is cleared when it ends; the lambda reads it,
        // which is why list is final.
        waitFor(() -> list.tasks.importTask == null);

        // The imported server has no description, so its row shows user@host:port instead.
        assertEquals("carol@rdp.example:3391", rowText(list, 0, R.id.first_line));
        DirectServer server = (DirectServer) servers().get(0);
        assertEquals(1024, server.screenWidth);
        assertEquals(768, server.screenHeight);
        // The file's 24 bpp is stored as color depth value 300, and audiomode 1 as sound option 1.
        assertEquals(300, server.colorDepth);
        assertEquals(1, server.soundOption);
        SQLiteDatabase database = db().getReadableDatabase();
        // The file's gateway host becomes a separate Gateway row, linked through gatewayId.
        assertEquals("gw.example", Gateway.loadById(database, server.gatewayId).address);
        database.close();
    }

    @Test
    public void importServerList() throws Exception {
        String xml = "<servers><server full-address=\"a.example\" xtr-description=\"Alpha\"/>"
            + "<server full-address=\"b.example:3390\" session-bpp=\"8\" username=\"dan\"/></servers>";
        File file = sdCardFile("servers.xml", xml.getBytes("UTF-8"));

        final ServersActivity list = Robolectric.buildActivity(ServersActivity.class).setup().get();
        // Options item 4 imports an XML server list.
        shadowOf(list).clickMenuItem(4);
        pickFile(list, file);
        waitFor(() -> list.tasks.loadTask == null);

        assertEquals(2, list.getListView().getCount());
        // xtr-description becomes the row's first line; the second server has no description, so
        // its row shows user@host:port.
        assertEquals("Alpha", rowText(list, 0, R.id.first_line));
        assertEquals("dan@b.example:3390", rowText(list, 1, R.id.first_line));
        // session-bpp 8 is stored as color depth value 100.
        assertEquals(100, servers().get(1).colorDepth);
    }

    @Test
    public void backUpAndRestore() throws Exception {
        // Backup needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DirectServer first = new DirectServer();
        first.host = "first.example";
        store(first);
        final ServersActivity list = Robolectric.buildActivity(ServersActivity.class).setup().get();
        // Options item 5 backs up, writing the zip file opened below.
        shadowOf(list).clickMenuItem(5);
        waitFor(() -> list.tasks.connectTask == null);
        java.util.zip.ZipFile backup = new java.util.zip.ZipFile(new File(Environment.getExternalStorageDirectory(), "fenreto/rdpclient/appdatabackup"));
        // The zip holds the "main" database and the default shared preferences file as entries.
        assertNotNull(backup.getEntry("main"));
        assertNotNull(backup.getEntry("com.fenreto.android.rdpclient.trial_preferences.xml"));
        backup.close();

        DirectServer second = new DirectServer();
        second.host = "second.example";
        store(second);
        // Backing up again over an existing file first asks for confirmation.
        shadowOf(list).clickMenuItem(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.tasks.connectTask == null);

        // Both rows are deleted directly, so only the restore can bring them back.
        DatabaseSession session = db().getSession();
        first.delete(session);
        second.delete(session);
        session.database.close();
        // Options item 6 restores after confirmation, replacing the database with the backup's
        // copy that holds both servers.
        shadowOf(list).clickMenuItem(6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.tasks.removeTask == null);

        // The list reloads once the restore task ends.
        assertEquals(2, list.getListView().getCount());
        assertEquals("first.example", rowText(list, 0, R.id.first_line));
        assertEquals("second.example", rowText(list, 1, R.id.first_line));
    }

    @Test
    public void shortcutConnectsToItsServer() {
        // The licence flag is set so MainActivity, launched from the shortcut, skips the
        // agreement.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", 0)
            .edit().putBoolean("licenseAccepted", true).commit();
        DirectServer server = new DirectServer();
        server.host = "short.example";
        store(server);
        ActivityController<ServersActivity> list = Robolectric.buildActivity(ServersActivity.class).setup();
        // Create shortcut broadcasts the launcher's install action, carrying the intent the
        // shortcut opens.
        contextMenu(list.get(), 0, "Create shortcut");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // MainActivity launched with the shortcut intent connects to the stored server and
        // finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        SessionParameters parameters = (SessionParameters) session.getSerializableExtra("com.fenreto.android.rdpclient.extra.session_parameters");
        assertEquals("short.example", parameters.servers[0].host);
        assertTrue(main.isFinishing());

        // After the server is deleted, the same shortcut no longer connects, and MainActivity
        // shows the invalid-shortcut alert instead.
        contextMenu(list.get(), 0, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.alert_invalid_shortcut),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    static String errorShown() {
        // Returns the message of the latest AlertDialog, which is where the list reports failed
        // imports and backups.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void failedImportShowsTheErrorAndStoresNothing() throws Exception {
        // The second server asks for a gateway without naming one, which fails the whole list.
        String xml = "<servers><server full-address=\"a.example\"/>"
            + "<server full-address=\"b.example\" gatewayusagemethod=\"1\"/></servers>";
        File list1 = sdCardFile("bad.xml", xml.getBytes("UTF-8"));
        final ServersActivity list = Robolectric.buildActivity(ServersActivity.class).setup().get();
        shadowOf(list).clickMenuItem(4);
        pickFile(list, list1);
        waitFor(() -> list.tasks.loadTask == null);
        assertTrue(errorShown().contains("gateway hostname is not specified"));
        // Nothing is stored, not even the valid first server.
        assertEquals(0, servers().size());

        // An empty .rdp file is rejected with its own message, and no row is added.
        File empty = sdCardFile("empty.rdp", new byte[0]);
        shadowOf(list).clickMenuItem(3);
        pickFile(list, empty);
        waitFor(() -> list.tasks.importTask == null);
        assertEquals("Bad .rdp file format: the file is empty", errorShown());
        assertEquals(0, list.getListView().getCount());
    }

    @Test
    public void backupNeedsStorageAndRestoreChecksTheVersion() throws Exception {
        // With storage removed, restore (item 6) is disabled, while backup (item 5) still runs and
        // reports the storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        final ServersActivity list = Robolectric.buildActivity(ServersActivity.class).setup().get();
        assertFalse(shadowOf(list).getOptionsMenu().findItem(6).isEnabled());
        shadowOf(list).clickMenuItem(5);
        waitFor(() -> list.tasks.connectTask == null);
        assertEquals(list.getString(R.string.external_storage_not_available_error_message), errorShown());

        // A backup made by a newer version is refused before anything is overwritten.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File backup = new File(Environment.getExternalStorageDirectory(), "fenreto/rdpclient/appdatabackup");
        backup.getParentFile().mkdirs();
        // A hand-made backup whose manifest declares version 2; the restore reads that version and
        // refuses the file.
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(backup));
        java.util.zip.ZipEntry manifest = new java.util.zip.ZipEntry("manifest");
        manifest.setExtra(new byte[] { 1 });
        zip.putNextEntry(manifest);
        zip.write("{\"version\":2}".getBytes("UTF-8"));
        java.util.zip.ZipEntry database = new java.util.zip.ZipEntry("main");
        database.setExtra(new byte[] { 2 });
        zip.putNextEntry(database);
        zip.write(new byte[] { 0 });
        zip.close();
        DirectServer server = new DirectServer();
        server.host = "kept.example";
        // A server stored after the bad backup is written; it must still be listed after the
        // refused restore.
        store(server);
        shadowOf(list).clickMenuItem(6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.tasks.removeTask == null);
        // The error message is formatted with the version found in the manifest, 2.
        assertEquals(list.getString(R.string.wrong_version_backup_flile_error_message_fmt, 2), errorShown());
        assertEquals("kept.example", rowText(list, 0, R.id.first_line));
    }
}

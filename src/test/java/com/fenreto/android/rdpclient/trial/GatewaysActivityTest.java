/*
 * Drives the gateway screens through Robolectric, entering from the server list menu, and checks
 * the results both on screen and directly in the "main" SQLite database. The helpers build each
 * activity from the intent the previous screen started, asserting its target class on the way.
 * They also render list rows as "description / address" strings, write gateways straight to the
 * database, and dump query results as comma-separated columns with ';' after each row. The tests
 * cover sorting, adding with validation, and the long-press menu's edit, clone and delete actions.
 * They also cover choosing or creating a gateway from a server's parameters, help, recreating the
 * editor, and a locked master password. Every test starts with Simple Connect off.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DatabaseHelper;
import unnamed.DatabaseSession;

/**
 * Gateways, reached from the server list: list, add, edit, clone, delete, and the choice of a
 * gateway in a server's parameters. Simple Connect is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaysActivityTest {

    @Before
    public void simpleConnectOff() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putBoolean("pref_enable_ez_connect_key", false).commit();
    }

    /**
     * Takes the next started intent off the shadow's queue, so consecutive calls see consecutive
     * starts. The assertion fails if the intent targets another class, and a null intent throws
     * here.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ServersActivity serverList() {
        return Robolectric.buildActivity(ServersActivity.class).setup().get();
    }

    /**
     * Menu item 2 of the server list opens the gateways. The controller is returned so tests can
     * pause and resume the screen to reload the list after changing the database.
     */
    private static ActivityController<GatewaysActivity> openGateways() {
        ServersActivity servers = serverList();
        shadowOf(servers).clickMenuItem(2);
        return Robolectric.buildActivity(GatewaysActivity.class, next(servers, GatewaysActivity.class)).setup();
    }

    private static GatewayParametersActivity editor(Intent intent) {
        return Robolectric.buildActivity(GatewayParametersActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh row view for each position through the adapter, so no layout pass is needed.
     * The address is appended after " / " only when its view is visible; for example, "Office /
     * office.example.com", but just "a.example.com" when the address is hidden.
     */
    private static String[] rows(ListView list) {
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++) {
            View view = list.getAdapter().getView(i, null, list);
            TextView address = (TextView) view.findViewById(R.id.address);
            rows[i] = ((TextView) view.findViewById(R.id.description)).getText()
                + (address.getVisibility() == View.VISIBLE ? " / " + address.getText() : "");
        }
        return rows;
    }

    /**
     * Saves through a separate connection to "main" and closes it even if the save throws. The
     * returned gateway has the id that save gave it, which tests use to predict later ids.
     */
    private static Gateway storeGateway(String description, String address, String userName) {
        Gateway gateway = new Gateway();
        gateway.description = description;
        gateway.address = address;
        gateway.userName = userName;
        DatabaseSession session = new DatabaseHelper(RuntimeEnvironment.getApplication(), "main", null).getSession();
        try {
            gateway.save(session);
        } finally {
            session.database.close();
        }
        return gateway;
    }

    /**
     * Joins each row's columns with ',' and ends the row with ';'. For example, two rows (1,Work)
     * and (2,Branch) give "1,Work;2,Branch;". A NULL column has getString return null, which the
     * StringBuilder appends as "null".
     */
    private static String query(String sql) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "main", null).getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            StringBuilder sb = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    sb.append(i == 0 ? "" : ",").append(cursor.getString(i));
                sb.append(';');
            }
            cursor.close();
            return sb.toString();
        } finally {
            db.close();
        }
    }

    /** Long-clicks a row of the list and picks an item of the context menu that opens. */
    private static void contextMenu(GatewaysActivity activity, int position, int item) {
        // Idles the main looper first so the list has laid out its children, which getChildAt
        // needs. position is a child index, so it matches the adapter position only while the list
        // is not scrolled. item indexes the alert dialog that the long click opens.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        list.getChildAt(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void listsGatewaysSortedWithEmptyView() {
        ActivityController<GatewaysActivity> controller = openGateways();
        GatewaysActivity gateways = controller.get();
        assertEquals(0, gateways.getListView().getCount());
        assertEquals(View.VISIBLE, gateways.findViewById(R.id.empty_gateway_list).getVisibility());

        // Stored behind the open screen's back; the pause and resume below make it reload.
        storeGateway("Office", "office.example.com", "");
        storeGateway("", "b.example.com", "joe");
        storeGateway("", "a.example.com", "");
        storeGateway("Home b.example.com", "b.example.com", "");
        controller.pause().resume();

        assertEquals(View.GONE, gateways.findViewById(R.id.empty_gateway_list).getVisibility());
        // The expected order matches sorting by address, then by description with the empty
        // description first. Rows with an empty description show the address, prefixed by "user@"
        // when a user name is set, in the description field instead of a separate address.
        assertEquals(Arrays.asList(
                "a.example.com",
                "joe@b.example.com",
                "Home b.example.com",
                "Office / office.example.com"),
            Arrays.asList(rows(gateways.getListView())));
    }

    @Test
    public void addsGatewayFromTheList() {
        ActivityController<GatewaysActivity> controller = openGateways();
        GatewaysActivity gateways = controller.get();
        // Menu item 1 starts the editor with no gateway extra. Taking that intent here leaves the
        // add button's intent for next() below.
        shadowOf(gateways).clickMenuItem(1);
        assertFalse(shadowOf(gateways).getNextStartedActivity().hasExtra("com.fenreto.android.rdpclient.gateway"));
        gateways.findViewById(R.id.add_new).performClick();
        GatewayParametersActivity editor = editor(next(gateways, GatewayParametersActivity.class));

        View save = editor.findViewById(R.id.save_button);
        // Save stays disabled while the address is empty and also for "gw example", which contains
        // a space.
        assertFalse(save.isEnabled());
        type(editor, R.id.gateway_address, "gw example");
        assertFalse(save.isEnabled());
        type(editor, R.id.gateway_description, " Work ");
        type(editor, R.id.gateway_address, "gw.example.com:4443");
        type(editor, R.id.gateway_user_name, "ann");
        type(editor, R.id.gateway_password, " secret ");
        type(editor, R.id.gateway_domain, "CORP");
        assertTrue(save.isEnabled());
        save.performClick();

        assertTrue(editor.isFinishing());
        ShadowActivity result = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Gateway saved = (Gateway) result.getResultIntent().getSerializableExtra("com.fenreto.android.rdpclient.gateway");
        // The description is stored trimmed (" Work " becomes "Work"), but the password keeps its
        // spaces. The row id comes from the gateway returned in the result intent.
        assertEquals(saved.getId() + ",Work,gw.example.com:4443,ann, secret ,CORP;",
            query("SELECT _id, description, address, userName, password, domain FROM gateways"));

        controller.pause().resume();
        assertEquals("Work / gw.example.com:4443", rows(gateways.getListView())[0]);
    }

    @Test
    public void editsClonesAndDeletesFromTheContextMenu() {
        // The server points at this gateway so the delete can be checked against its gateway_id.
        Gateway gateway = storeGateway("Office", "office.example.com", "ann");
        DirectServer server = new DirectServer();
        server.host = "pc.example.com";
        server.gatewayId = gateway.getId();
        DatabaseSession session = new DatabaseHelper(RuntimeEnvironment.getApplication(), "main", null).getSession();
        server.save(session);
        session.database.close();
        ActivityController<GatewaysActivity> controller = openGateways();
        GatewaysActivity gateways = controller.get();

        // Item 0 of the row menu edits the gateway, item 1 clones it and item 2 deletes it.
        contextMenu(gateways, 0, 0);
        GatewayParametersActivity editor = editor(next(gateways, GatewayParametersActivity.class));
        assertEquals("office.example.com", ((TextView) editor.findViewById(R.id.gateway_address)).getText().toString());
        type(editor, R.id.gateway_description, "Head office");
        editor.findViewById(R.id.save_button).performClick();
        controller.pause().resume();
        assertEquals("Head office / office.example.com", rows(gateways.getListView())[0]);

        contextMenu(gateways, 0, 1);
        editor = editor(next(gateways, GatewayParametersActivity.class));
        type(editor, R.id.gateway_description, "Branch");
        editor.findViewById(R.id.save_button).performClick();
        controller.pause().resume();
        // The clone gets the next id and keeps the user name; its address also carries over, as
        // the later "Branch / office.example.com" row shows.
        assertEquals(gateway.getId() + ",Head office,ann;" + (gateway.getId() + 1) + ",Branch,ann;",
            query("SELECT _id, description, userName FROM gateways ORDER BY _id"));

        // The second row is "Head office", the gateway the server uses.
        contextMenu(gateways, 1, 2);
        // Both gateways share an address, so "Branch" sorts before "Head office" and puts the
        // server's gateway in row 1. Pressing the negative button deletes nothing, so both rows
        // remain.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, gateways.getListView().getCount());
        contextMenu(gateways, 1, 2);
        // Asking to delete again shows the same dialog instance, so confirm still refers to it.
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Branch / office.example.com", rows(gateways.getListView())[0]);
        assertEquals(1, gateways.getListView().getCount());
        // Deleting a gateway keeps the server that used it and sets its gateway_id to 0.
        assertEquals("0;", query("SELECT gateway_id FROM servers"));
    }

    @Test
    public void picksOrCreatesGatewayInServerParameters() {
        Gateway office = storeGateway("Office", "office.example.com", "");
        ServersActivity servers = serverList();
        // Menu item 1 of the server list opens the parameters for a new direct server.
        shadowOf(servers).clickMenuItem(1);
        ActivityController<DirectServerParametersActivity> controller =
            Robolectric.buildActivity(DirectServerParametersActivity.class, next(servers, DirectServerParametersActivity.class)).setup();
        DirectServerParametersActivity parameters = controller.get();
        Spinner spinner = (Spinner) parameters.findViewById(R.id.gateway);
        CheckBox useServerCredentials = (CheckBox) parameters.findViewById(R.id.use_server_credential_for_gateway);
        // The spinner entries are "Create new ...", "None" and the stored Office gateway, in that
        // order. "None" is selected first, which leaves the credentials checkbox disabled.
        assertEquals(3, spinner.getCount());
        assertEquals("Create new ...", spinner.getItemAtPosition(0).toString());
        assertEquals("None", spinner.getSelectedItem().toString());
        assertFalse(useServerCredentials.isEnabled());

        // The main looper is idled after each selection so the spinner's selection callback runs
        // before the checkbox is checked.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(useServerCredentials.isEnabled());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(useServerCredentials.isEnabled());

        // Picking "Create new ..." puts the selection back to "None" and starts the gateway editor
        // for a result.
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("None", spinner.getSelectedItem().toString());
        ShadowActivity.IntentForResult request = shadowOf(parameters).getNextStartedActivityForResult();
        assertEquals(GatewayParametersActivity.class.getName(), request.intent.getComponent().getClassName());
        GatewayParametersActivity editor = editor(request.intent);
        type(editor, R.id.gateway_address, "new.example.com");
        editor.findViewById(R.id.save_button).performClick();
        // The editor's result is handed to the parameters screen by hand, through its shadow.
        shadowOf(parameters).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new.example.com", spinner.getSelectedItem().toString());
        assertTrue(useServerCredentials.isEnabled());

        useServerCredentials.setChecked(true);
        type(parameters, R.id.server_address, "pc.example.com");
        parameters.findViewById(R.id.save_button).performClick();
        // The created gateway is the next row after Office, so its id is office's id plus 1. The
        // checked box is stored as 1.
        assertEquals("pc.example.com," + (office.getId() + 1) + ",1;",
            query("SELECT host, gateway_id, useServerCredentialsForGateway FROM servers"));
    }

    @Test
    public void helpFromTheGatewayScreens() {
        GatewaysActivity gateways = openGateways().get();
        gateways.findViewById(R.id.add_new).performClick();
        GatewayParametersActivity editor = editor(next(gateways, GatewayParametersActivity.class));
        // Menu item 2 opens help from both the list and the editor; building the help activity
        // checks that the started intent can be set up.
        for (Activity screen : new Activity[] { gateways, editor }) {
            shadowOf(screen).clickMenuItem(2);
            Robolectric.buildActivity(HelpActivity.class, next(screen, HelpActivity.class)).setup();
        }
    }

    @Test
    public void newGatewayStaysNewWhenTheEditorIsRecreated() {
        GatewaysActivity gateways = openGateways().get();
        gateways.findViewById(R.id.add_new).performClick();
        ActivityController<GatewayParametersActivity> controller =
            Robolectric.buildActivity(GatewayParametersActivity.class, next(gateways, GatewayParametersActivity.class)).setup();
        type(controller.get(), R.id.gateway_address, "gw.example.com");
        // Recreating keeps the typed address. The single row in the result shows that the save
        // after recreation added exactly one gateway.
        controller.recreate();
        controller.get().findViewById(R.id.save_button).performClick();
        assertEquals("gw.example.com;", query("SELECT address FROM gateways"));
    }

    @Test
    public void lockedMasterPasswordIsAskedForBeforeTheEditorOpens() {
        storeGateway("Office", "office.example.com", "");
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "main", null).getWritableDatabase();
        // Any row in master_password marks a master password as set, and none has been entered in
        // this process.
        db.execSQL("INSERT INTO master_password (encrypted_password_verification_phrase) VALUES (?)", new Object[] { "x" });
        db.close();
        GatewaysActivity gateways = openGateways().get();

        // Tries three ways into the editor: the add button, a tap on the row and the clone menu
        // item. A null next intent means none of them started an activity, and the master password
        // prompt is the latest dialog.
        gateways.findViewById(R.id.add_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gateways.getListView().performItemClick(null, 0, 0);
        contextMenu(gateways, 0, 1);
        assertEquals(null, shadowOf(gateways).getNextStartedActivity());
        assertEquals(gateways.getString(R.string.dialog_master_password_entry_title),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

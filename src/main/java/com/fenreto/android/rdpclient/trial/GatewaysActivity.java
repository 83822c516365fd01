/*
 * Lists the stored gateways and routes the add, edit, clone and delete actions. The list is
 * reloaded from the database on every onResume, so changes made in GatewayParametersActivity
 * appear on return. Before opening the editor, each add, edit or clone action checks whether a
 * master password is set while its key is still locked. If so, it stores a GatewayAction in
 * pendingDialogRunnable and shows dialog 1, which is left to the base class; if not, it opens the
 * editor at once. Delete keeps the chosen gateway in the retained GatewayHolder and asks for
 * confirmation through dialog 100.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.DatabaseHelper;
import unnamed.DatabaseHelperCallback;
import unnamed.RdpUtils;
import unnamed.GatewaysAdapter;
import unnamed.GatewayHolder;
import unnamed.GatewayAction;
import unnamed.GatewaysAddClickListener;
import unnamed.GatewayItemClickListener;
import unnamed.GatewayDeleteListener;

public class GatewaysActivity extends MasterPasswordListActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The holder is retained across configuration changes, so a gateway still waiting for
        // delete confirmation is known after a rotation.
        this.state = (GatewayHolder) getLastNonConfigurationInstance();
        if (this.state == null) {
            this.state = new GatewayHolder();
        }

        setContentView(R.layout.gateways);

        ListView listView = getListView();

        listView.setItemsCanFocus(false);

        View emptyView = findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        final View addGatewayOption = findViewById(R.id.add_new);
        addGatewayOption.setOnClickListener(
            new GatewaysAddClickListener(this));

        listView.setOnItemClickListener(
            new GatewayItemClickListener(this));

        // This call replaces the empty view set above, so empty_gateway_list is the one shown when
        // there are no gateways.
        listView.setEmptyView(this.findViewById(R.id.empty_gateway_list));

        registerForContextMenu(listView);

        this.dbHelper = new DatabaseHelper(this, "main", new DatabaseHelperCallback(this));
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return this.state;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        loadGatewayList();
    }

    public static DatabaseHelper getDbHelper(final GatewaysActivity activity)
    {
        return activity.dbHelper;
    }
    private DatabaseHelper dbHelper;

    private void loadGatewayList()
    {
        // The database is closed straight after loading, and the adapter gets the list of Gateway
        // objects that loadAll built.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            this.adapter = new GatewaysAdapter(this, Gateway.loadAll(db));
        } finally {
            db.close();
        }
        getListView().setAdapter(this.adapter);
    }

    /**
     * Static entry point that lets listeners such as GatewayDeleteListener refresh the list.
     */
    public static void reloadGatewayList(final GatewaysActivity activity)
    {
        activity.loadGatewayList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private GatewaysAdapter adapter;
    public GatewayHolder state;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
	    super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE,
                1,
                Menu.NONE,
                R.string.add_gateway_menu_item)
                .setIcon(android.R.drawable.ic_menu_add);
        menu.add(Menu.NONE,
            2,
            Menu.NONE,
            R.string.help_action)
            .setIcon(android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE,
            3,
            Menu.NONE,
            R.string.about_action)
            .setIcon(android.R.drawable.ic_menu_info_details);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case 1:
            addGateway();
            break;
        case 2:
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName(this, HelpActivity.class.getName());
                startActivity(intent);
            }
            break;
        case 3:
            RdpUtils.showAboutDialog(this);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(
        ContextMenu menu,
        View view,
        ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(menu, view, contextMenuInfo);
        menu.setHeaderTitle(R.string.gateway_context_menu_title);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gateways_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final ListView listView = getListView();
        // The gateway comes from the adapter position of the row that was long-pressed.
        final Gateway gateway = (Gateway) listView.getItemAtPosition(menuInfo.position);
        switch(item.getItemId()) {
        case R.id.gateway_context_menu_edit_action:
            editGateway(gateway);
            break;
        case R.id.gateway_context_menu_clone_item_id:
            // Cloning uses the same locked-key check as add and edit, but passes true as the clone
            // flag.
            if (App.getInstance(this).hasMasterPassword() &&
                !App.getInstance(this).isMasterKeyUnlocked()) {

                pendingDialogRunnable = new GatewayAction(gateway, true);
                showDialog(1);
            } else {
                openGatewayEditor(gateway, true);
            }
            break;
        case R.id.gateway_context_menu_remove_action:
            // The gateway is kept in state because the delete happens later, in
            // GatewayDeleteListener after confirmation, possibly after a restart.
            this.state.gateway = gateway;
            showDialog(100);
            break;
        }
        return true;
    }

    public final void addGateway()
    {
        if (App.getInstance(this).hasMasterPassword() &&
            !App.getInstance(this).isMasterKeyUnlocked()) {

            // A null gateway means the editor starts with a new, empty gateway.
            pendingDialogRunnable = new GatewayAction(null, false);
            showDialog(1);
        } else {
            openGatewayEditor(null, false);
        }
    }

    public final void openGatewayEditor(
        final Gateway gateway,
        final boolean clone)
    {
        final Intent intent =
            new Intent(this, GatewayParametersActivity.class);
        // With no gateway, no extras are sent. When cloning, the gateway goes under the clone key,
        // so the editor copies it and inserts a new row instead of updating this one.
        if (gateway != null) {
            final Bundle bundle = new Bundle();
            if (!clone) {
                bundle.putSerializable("com.fenreto.android.rdpclient.gateway", gateway);
            } else {
                bundle.putSerializable("com.fenreto.android.rdpclient.gateway.to.clone", gateway);
            }
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public final void editGateway(
        final Gateway gateway)
    {
        if (App.getInstance(this).hasMasterPassword() &&
            !App.getInstance(this).isMasterKeyUnlocked()) {

            pendingDialogRunnable = new GatewayAction(gateway, false);
            showDialog(1);
        } else {
            openGatewayEditor(gateway, false);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id) {
        // Dialog 100 is built once; OK runs GatewayDeleteListener, and cancel only closes the
        // dialog.
        case 100:
            dialog =
                new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_gateway_dialog_title)
                .setMessage(R.string.delete_gateway_dialog_message)
                .setPositiveButton(android.R.string.ok,
                    new GatewayDeleteListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
            break;
        default:
            // Every other id, including 1, is handled by the base class.
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
}

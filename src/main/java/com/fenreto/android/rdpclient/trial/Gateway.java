/*
 * Holds one gateway's connection settings and maps them to and from the "gateways" table. An id of
 * -1 marks an object that is not stored yet: save inserts it and takes the new row id, and
 * otherwise updates the existing row. loadAll and loadById read rows in a fixed column order into
 * the package constructor. delete sets gateway_id to 0 on every server row that pointed at this
 * gateway and removes the gateway's row, both inside one transaction.
 */
package com.fenreto.android.rdpclient.trial;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import junit.framework.Assert;

import unnamed.DatabaseSession;
import unnamed.GatewayComparator;

public class Gateway
    implements Serializable
{
    /**
     * Set by insert to the row id that the session returns; it stays -1 if that insert fails.
     */
    private long id = -1L;

    public String description = "";
    public String address = "";
    public String userName = "";
    public String password = "";
    public String domain = "";

    @Override
    public Object clone()
    {
        return copy();
    }

    public Gateway()
    {
    }

    /* package */ Gateway(
        final long id,
        final String description,
        final String address,
        final String userName,
        final String password,
        final String domain)
    {
        this.id = id;
        this.description = description;
        this.address = address;
        this.userName = userName;
        this.password = password;
        this.domain = domain;
    }

    public final long getId()
    {
        return this.id;
    }

    private static final Comparator comparator = new GatewayComparator();

    public static ArrayList loadAll(final SQLiteDatabase db)
    {
        ArrayList result = null;
        try {
            Cursor cursor =
                db.query("gateways",
                         new String[] {"_id", "description", "address", "userName", "password", "domain"},
                         null, null, null, null, null);

            // Column indexes follow the projection order: 0 is _id, then description, address,
            // userName, password and domain.
            final int count = cursor.getCount();
            result = new ArrayList(count);

            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    result.add(
                        new Gateway(
                           cursor.getLong(0),
                           cursor.getString(1),
                           cursor.getString(2),
                           cursor.getString(3),
                           cursor.getString(4),
                           cursor.getString(5)));
                    cursor.moveToNext();
                }
            }

            cursor.close();

        } catch (SQLException e) {
            Log.e("FenretoRDPClient", e.toString());
        }

        // The query has no ORDER BY, so GatewayComparator sets the order that callers see.
        Collections.sort(result, comparator);

        return result;
    }

    public final Gateway copy()
    {
        // id is not copied and keeps its initial -1, so saving a copy inserts a new row and never
        // overwrites the source.
        final Gateway copy = new Gateway();
        copy.description = this.description;
        copy.address = this.address;
        copy.userName = this.userName;
        copy.password = this.password;
        copy.domain = this.domain;

        return copy;
    }

    public final void insert(final DatabaseSession session)
    {
        this.id = session.insert("gateways", toContentValues());
        if (-1L == id) {
            Log.e("FenretoRDPClient", "Failed to insert gateway info into the database.");
        }
    }

    /**
     * Inserts a gateway that is not stored yet (id -1), otherwise updates its row.
     */
    public final void save(final DatabaseSession session)
    {
        if (-1L == this.id) {
            insert(session);
        } else {
            update(session);
        }
    }

    public final void delete(final DatabaseSession session)
    {
        session.database.beginTransaction();
        try {

            /*
             * Clear the gateway reference of all servers using this gateway.
             */

            final ContentValues gatewayId = new ContentValues();
            // Servers that referenced this gateway get gateway_id 0 in the same transaction that
            // removes the row.
            gatewayId.put("gateway_id", Long.valueOf(0L));
            session.update("servers", gatewayId, "gateway_id" + "=" + this.id);

            // Remove the record.
            final int recordsDeletedCount =
                session.delete("gateways", "_id" + "=" + this.id);
            // Exactly one row must be deleted. Any other count throws before session.commit is
            // reached, and endTransaction in the finally block still runs.
            if (recordsDeletedCount != 1) {
                throw new RuntimeException();
            }

            session.commit();
        } finally {
            session.database.endTransaction();
        }
    }

    public final void update(final DatabaseSession session)
    {
        final int recordsUpdatedCount =
            session.update("gateways", toContentValues(), "_id" + "=" + this.id);
        // The row must exist exactly once. An update that matches no row fails this assertion and
        // throws AssertionFailedError.
        Assert.assertTrue(1 == recordsUpdatedCount);
    }

    /**
     * _id is left out, so an insert gets a fresh id and an update keeps the existing one.
     */
    private ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put("description", this.description);
        values.put("address", this.address);
        values.put("userName", this.userName);
        values.put("password", this.password);
        values.put("domain", this.domain);
        return values;
    }

    public static Gateway loadById(final SQLiteDatabase database, final long id)
    {
        Gateway result = null;

        Cursor cursor = database.query(
            "gateways",
            new String[] {"_id", "description", "address", "userName", "password", "domain"},
            "_id" + "=" + id, null, null, null, null);

        final int count = cursor.getCount();
        if (count > 0) {
            // More than one row for an id throws; no row at all returns null.
            if (count > 1) {
                throw new RuntimeException();
            }
            cursor.moveToFirst();
            result = new Gateway(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5));
        }

        cursor.close();

        return result;
    }

    public final String getDisplayName()
    {
        return
            (this.description.length() > 0) ?
                description :
                (this.userName.length() == 0) ?
                    address :
                    this.userName + "@" + this.address;
    }
}

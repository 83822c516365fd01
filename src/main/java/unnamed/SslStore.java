/*
 * Persists the certificate verifier's key store and host map in an SQLite database named "main",
 * each as one serialized blob in a single-row table. loadKeyStore and loadHostMap read a blob
 * back, or start empty when no row exists. loadCertificates and saveHostMap serialize the
 * in-memory state and replace the row. writeBlob and reset run in a transaction while holding the
 * lock on DatabaseHelper.EMPTY_ARRAY, and each helper closes the database it opened.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

public final class SslStore extends CertificateVerifier
{
    private final DatabaseHelper dbHelper;

    public SslStore(final Context context)
    {
        dbHelper = new DatabaseHelper(
            context, "main",
            new DatabaseHelperCallback(context)
        );
    }

    @Override
    protected final void loadKeyStore()
        throws IOException, KeyStoreException, NoSuchAlgorithmException,
               CertificateException
    {
        final byte[] buffer = this.readBlob("ssl_certificates", "data");

        // A null stream makes KeyStore.load initialise a new empty key store, which is the case
        // when no row has been saved yet.
        final ByteArrayInputStream is = 
            (buffer != null) ? new ByteArrayInputStream(buffer) : null;

        this.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        this.keyStore.load(is, "".toCharArray());
    }

    @Override
    protected final void loadCertificates()
        throws IOException, KeyStoreException, NoSuchAlgorithmException,
               CertificateException
    {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The whole key store is serialized to bytes, and that blob replaces the stored row.
        this.keyStore.store(os, "".toCharArray());

        writeBlob("ssl_certificates", "data", os.toByteArray());
    }

    @Override
    public final void reset()
    {
        // Both tables are emptied in one transaction; if a delete reports more than one row, the
        // exception skips commit and endTransaction rolls both deletes back.
        synchronized(DatabaseHelper.EMPTY_ARRAY)
        {
            final DatabaseSession session = this.dbHelper.getSession();

            try
            {
                session.database.beginTransaction();

                final int count_certificates =
                    session.delete("ssl_certificates", "1");

                if (count_certificates > 1)
                    throw new RuntimeException();

                final int count_host_exceptions =
                    session.delete("host_exceptions", "1");

                if (count_host_exceptions > 1)
                    throw new RuntimeException();

                session.commit();
            }
            finally
            {
                session.database.endTransaction();
                session.database.close();
            }
        }
    }

    @Override
    protected final void loadHostMap()
        throws IOException, ClassNotFoundException
    {
        final byte[] buffer = this.readBlob("host_exceptions", "data");

        if (buffer != null)
        {
            // The blob is read with Java serialization and cast to HashMap; a stored object of
            // another class fails here with ClassCastException.
            final ObjectInputStream is =
                new ObjectInputStream(new ByteArrayInputStream(buffer));
            this.hostCertificates =
                (HashMap<String,Object>)is.readObject();
        }
        else
            this.hostCertificates = new HashMap<String, Object>();
    }

    @Override
    protected final void saveHostMap()
        throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(bo);
        o.writeObject(this.hostCertificates);
        // flush pushes buffered object data into bo before its bytes are taken.
        o.flush();

        writeBlob("host_exceptions", "data", bo.toByteArray());
    }


    private void writeBlob(final String table, final String field,
                           final byte[] buffer)
    {
        synchronized(DatabaseHelper.EMPTY_ARRAY)
        {
            final DatabaseSession session = this.dbHelper.getSession();

            try
            {
                session.database.beginTransaction();

                final ContentValues cv = new ContentValues();
                cv.put(field, buffer);

                // Deleting every row and then inserting keeps the table at one row. A table that
                // held more than one row, or a failed insert, throws before commit, so the old
                // contents survive.
                final int count = session.delete(table, "1");

                if (count > 1) throw new RuntimeException();

                if (-1 == session.insert(table, cv))
                    throw new RuntimeException();

                session.commit();
            }
            finally
            {
                session.database.endTransaction();
                session.database.close();
            }
        }
    }
    private byte[] readBlob(final String table, final String field)
    {
        final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor c = null;

        try
        {
            byte[] buffer = null;

            c = db.query(table, new String[] { field },
                         null, null, null, null, null);

            // No rows yields null, which the load methods treat as nothing saved; more than one
            // row throws.
            if (c.getCount() > 0)
            {
                if (c.getCount() > 1)
                    throw new RuntimeException();

                c.moveToFirst();
                buffer = c.getBlob(0);
            }

            return buffer;
        }
        finally
        {
            // The cursor and the database are closed even when the query or the row check throws.
            if (c != null) c.close();
            db.close();
        }
    }
}

/*
 * Reads stored license bytes from a SQLite table named licenses, reached through a DatabaseHelper
 * on a database named main.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class LicenseStore {
    public LicenseStore(Context context) {
        this.dbHelper = new DatabaseHelper(context, "main", new DatabaseHelperCallback(context));
    }

    public final DatabaseHelper dbHelper;

    /**
     * Returns the license_info blob of the first row, in cursor order, whose version, company and
     * product match and whose scope equals any entry of scopes. It returns null when nothing
     * matches, when scopes is empty, or after an SQLException is logged.
     */
    public final byte[] queryLicense(String[] scopes, int version, String companyName, String productId) {
        String whereClause = "version=? AND company_name=? AND product_id=?";
        String[] whereArgs = new String[] {
                String.valueOf(version), String.valueOf(companyName), String.valueOf(productId) };

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("licenses", new String[] { "scope", "version", "company_name", "product_id", "license_info" }, whereClause, whereArgs, null, null, null);

            int n = cursor.getCount();

            if (n > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < n; i++) {
                    String licenseScope = cursor.getString(0);
                    for (String scope : scopes) {
                        if (licenseScope.equals(scope)) {
                            // Returning from inside the try still runs the finally block, so the
                            // cursor and database are closed on this path too.
                            return cursor.getBlob(4);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (SQLException ex) {
            Log.e("ExampleRDPClient", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after every query, including ones that return a blob, so each
            // call opens it afresh.
            db.close();
        }
        return null;
    }
}

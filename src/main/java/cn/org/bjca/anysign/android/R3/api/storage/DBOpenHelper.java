/*
 * Opens the database file at version 1 and creates no table in onCreate, so DBAdapter creates
 * every table. onUpgrade drops a table named titles and calls onCreate again.
 */
package cn.org.bjca.anysign.android.R3.api.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context, String name) {
        // A null factory means the default cursor factory is used.
        super(context, name, null, 1);
    }

    public final void onCreate(SQLiteDatabase db) {
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS titles");
        this.onCreate(db);
    }
}

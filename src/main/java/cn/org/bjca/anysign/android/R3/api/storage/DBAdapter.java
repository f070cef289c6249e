/*
 * Wraps one SQLite database, opened through DBOpenHelper, and works on one active table at a time
 * whose rows pair an autoincrement _id with a blob record. open() must run before any row call,
 * since it fetches the writable database and creates the active table from the createSql template
 * when sqlite_master does not list it. useTable and dropTable switch or drop tables by consulting
 * a cached list of table names, which is reloaded only while tablesStale is set; every CREATE or
 * DROP sets it again. deleteRow renumbers later rows, so ids that started as 1..count stay that
 * way.
 */
package cn.org.bjca.anysign.android.R3.api.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBAdapter {

    private static String ID_COLUMN = "_id";
    private static String RECORD_COLUMN = "record";
    private static String TAG = "DBAdapter";
    private static int DB_VERSION = 1;
    private String name;
    private SQLiteDatabase database = null;
    private DBOpenHelper openHelper;
    public String tableName;
    private Context context;
    private String createSql;
    /**
     * True when tableNames may not match the database. It is set after each create or drop and
     * cleared once findTableState rereads sqlite_master.
     */
    private boolean tablesStale;
    /**
     * Table names from sqlite_master, filled only by findTableState.
     */
    private java.util.ArrayList<String> tableNames;
    /**
     * Results of findTableState: NONE when the name is not known, ACTIVE when it is the current
     * table, LISTED when found in the cached list, and STORED when found by a fresh read of
     * sqlite_master.
     */
    private static final int RESULT_NONE = 0;
    private static final int RESULT_ACTIVE = 1;
    private static final int RESULT_LISTED = 2;
    private static final int RESULT_STORED = 3;

    public DBAdapter() {
    }

    /**
     * Starts with the table name TestTable and marks the name cache stale, so the first lookup
     * reads sqlite_master. Only the helper is built here; the database is not opened until open().
     */
    public DBAdapter(Context context, String name) {
        this.tableName = "TestTable";
        this.createSql = "create table titles (_id integer primary key autoincrement, record blob not null);";
        this.tablesStale = true;
        this.tableNames = new java.util.ArrayList<String>();
        this.context = context;
        this.openHelper = new DBOpenHelper(this.context, name);
    }

    /**
     * Keeps only two bytes, low byte first, so -32768 to 32767 come back whole. Example: 0x123
     * gives {0x23, 0x01}.
     */
    public static byte[] encodeInt(int value) {

        byte b = (byte) value;
        byte h = (byte) (value >> 8);
        return new byte[]{b, h};
    }

    /**
     * Only the high byte is sign-extended. Example: {0x23, 0x01} gives 0x100 | 0x23 = 0x123.
     */
    public static int decodeInt(byte[] bytes) {
        int h = bytes[1] << 8;
        return h | (bytes[0] & 0xFF);
    }

    private static String toHex(int value) {
        return Integer.toHexString(value);
    }

    /**
     * Checks the active name first, without a query. Otherwise it rereads sqlite_master while the
     * cache is stale, refilling tableNames with every name and clearing the flag, or else it scans
     * the cache. Example: with _a active and the cache stale, looking up "_b" reloads the list and
     * returns RESULT_NONE; a second lookup of "_b" scans the cache and returns RESULT_NONE again
     * without a query.
     */
    private int findTableState(String tableName) {
        java.util.ArrayList<String> names = this.tableNames;
        if (this.tableName != null && this.tableName.equals(tableName)) {
            return RESULT_ACTIVE;
        } else if (this.tablesStale) {
            Cursor listed = this.listTables();
            names.clear();
            listed.moveToFirst();
            boolean hasMatch = false;

            // For an empty result, isAfterLast is already true, so the loop does not run.
            while (!listed.isAfterLast()) {
                int index = listed.getColumnIndex("name");
                String name = listed.getString(index);
                names.add(name);
                if (name.equals(tableName)) {
                    hasMatch = true;
                }

                listed.moveToNext();
            }

            this.tablesStale = false;
            listed.close();
            return hasMatch ? RESULT_STORED : RESULT_NONE;
        } else {
            int size = names.size();

            for (int i = 0; i < size; ++i) {
                if (names.get(i).equals(tableName)) {
                    return RESULT_LISTED;
                }
            }

            return RESULT_NONE;
        }
    }

    /**
     * Reads exactly the first 20 bytes, so the array must hold at least 20. Each byte becomes two
     * uppercase hex digits, with a 0 added in front of values below 0x10. Example: an array
     * starting {0x0A, 0xFF} gives "0AFF...".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < 20; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Getting the writable database runs DBOpenHelper.onCreate the first time the file is created.
     * The table is then looked up by name and created when absent. Returns this so calls can be
     * chained.
     */
    public final DBAdapter open() throws SQLException {
        this.database = this.openHelper.getWritableDatabase();
        Cursor listTables = this.listTables();
        listTables.moveToFirst();
        // The sentinel stays unless the scan finds a match, so the comparison below decides
        // whether to create the table.
        String temp = "TABLE_NOT_FOUND";

        while (!listTables.isAfterLast()) {
            int index = listTables.getColumnIndex("name");
            String name = listTables.getString(index);
            if (name.equals(this.tableName)) {
                temp = name;
                break;
            }

            listTables.moveToNext();
        }

        listTables.close();
        if (!temp.equals(this.tableName)) {
            // The table name is spliced into the SQL text in place of "titles".
            this.database.execSQL(this.createSql.replace("titles", this.tableName));
            // The new table is not in tableNames yet, so the next lookup must reread
            // sqlite_master.
            this.tablesStale = true;
        }

        return this;
    }

    /**
     * After this, queries need open() again.
     */
    public final void close() {
        this.database.close();
    }

    /**
     * Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails, for instance
     * when a null record breaks the not-null column.
     */
    public final long insertRecord(byte[] record) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(RECORD_COLUMN, record);
        return this.database.insert(this.tableName, null, initialValues);
    }

    // Deletes the row and shifts the ids of the following rows down by one.
    public final boolean deleteRow(long index) {
        // The count is taken before the delete; the renumbering below assumes the ids run 1..rows.
        Cursor all = this.fetchAllRows();
        long rows = all.getCount();
        all.close();
        int deleted = this.database.delete(this.tableName, ID_COLUMN + "=" + index, null);

        // Example: with rows 1..4, deleting 2 turns ids 3 and 4 into 2 and 3, and seq becomes 4 -
        // 1 = 3, so the next insert gets id 4.
        for (++index; index < rows + 1L; ++index) {
            ContentValues newId = new ContentValues();
            newId.put(ID_COLUMN, Long.valueOf(index - 1L));
            this.database.update(this.tableName, newId, ID_COLUMN + "=?", new String[]{String.valueOf(index)});
        }
        // The next insert takes the id after the last row, not after the highest id ever used.
        ContentValues sequence = new ContentValues();
        sequence.put("seq", rows - deleted);
        this.database.update("sqlite_sequence", sequence, "name=?", new String[]{this.tableName});

        return deleted > 0;
    }

    /**
     * Returns every row's _id and record with no ORDER BY; the caller must close the cursor.
     */
    public final Cursor fetchAllRows() {
        return this.database.query(this.tableName, new String[]{ID_COLUMN, RECORD_COLUMN}, null, null, null, null, null);
    }

    /**
     * True only when a row with that id existed and was rewritten.
     */
    public final boolean updateRecord(long index, byte[] record) {
        ContentValues args = new ContentValues();
        args.put(RECORD_COLUMN, record);
        return this.database.update(this.tableName, args, ID_COLUMN + "=" + index, null) > 0;
    }

    /**
     * The cursor comes back already moved to its first row, if there is one; it holds at most one
     * row, since _id is the primary key.
     */
    public final Cursor fetchRow(long index) throws SQLException {
        Cursor mCursor = this.database.query(true, this.tableName, new String[]{ID_COLUMN, RECORD_COLUMN}, ID_COLUMN + "=" + index, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Drops the table only when findTableState knows the name. Dropping the active table clears
     * tableName, so row calls need useTable afterwards. The result is true whether a table was
     * dropped, skipped, or an SQLException was caught.
     */
    public final boolean dropTable(String name) {
        try {
            int state = this.findTableState(name);
            if (state != RESULT_NONE) {
                if (state == RESULT_ACTIVE) {
                    this.tableName = null;
                }

                this.database.execSQL("DROP TABLE " + name);
                this.tablesStale = true;
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The result includes internal tables such as sqlite_sequence, which SQLite creates for
     * autoincrement tables.
     */
    public final Cursor listTables() {
        return this.database.query("SQLITE_MASTER", new String[]{"name"}, "type='table'", null, null, null, null);
    }

    /**
     * Makes name the active table, creating it from createSql when findTableState does not know
     * it; a create marks the cache stale.
     */
    public final void useTable(String name) {
        switch (this.findTableState(name)) {
            case RESULT_STORED:
            case RESULT_LISTED:
                this.tableName = name;
                break;
            case RESULT_ACTIVE:
                break;
            case RESULT_NONE:
            default:
                this.database.execSQL(this.createSql.replace("titles", name));
                this.tableName = name;
                this.tablesStale = true;
        }
    }
}

/*
 * Offers a record-store API over one table of the BJCADB database. Each RecordStore owns its own
 * DBAdapter, opened in open(), and names its table with a "_" prefix when asked to. Records are
 * byte arrays in the blob column, addressed by the adapter's row ids from 1. select moves the same
 * adapter to another prefixed table, and the caller must close the store when done.
 */
package cn.org.bjca.anysign.android.R3.api.storage;

import android.content.Context;
import android.database.Cursor;

public final class RecordStore {
    private static final String PREFIX = "_";
    private String key;
    private String name;
    private DBAdapter adapter;
    private Context context;

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Either way DBAdapter.open creates the table when it is missing, so an absent name yields a
     * new empty table rather than an error.
     */
    public static RecordStore open(String name, Context context, boolean openNew) {
        RecordStore recordStore = new RecordStore();
        if (openNew) {
            name = PREFIX + name;
        }

        // tableName is set before open(), so open() looks up and creates this table rather than
        // TestTable.
        DBAdapter adapter = recordStore.adapter = new DBAdapter(context, "BJCADB");
        recordStore.name = name;
        recordStore.setContext(context);
        adapter.tableName = name;
        recordStore.adapter.open();
        return recordStore;
    }

    private CursorHolder createHolder() {
        Cursor cursor = this.adapter.fetchAllRows();
        CursorHolder holder = new CursorHolder();
        holder.setCursor(cursor);
        return holder;
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Returns every table name as stored, prefixes included, along with internal tables such as
     * sqlite_sequence.
     */
    public static String[] listStores(Context context) {
        RecordStore s = new RecordStore();
        s.adapter = new DBAdapter(context, "BJCADB");
        s.adapter.open();
        Cursor c = s.adapter.listTables();
        String[] names = new String[c.getCount()];
        c.moveToFirst();

        for (int i = 0; !c.isAfterLast(); c.moveToNext()) {
            names[i] = c.getString(c.getColumnIndex("name"));
            ++i;
        }

        s.adapter.close();
        c.close();
        return names;
    }

    public final void close() {
        this.adapter.close();
    }

    /**
     * Copies the first length bytes of src. A null src stays null, which the not-null record
     * column rejects, giving -1.
     */
    public final long insertRecord(byte[] src, int start, int length) {
        byte[] dup = null;
        if (src != null) {
            dup = new byte[length];
            System.arraycopy(src, 0, dup, 0, length);
        }

        long recordId = this.adapter.insertRecord(dup);
        return recordId;
    }

    /**
     * Returns the blob of the row with that id, or null when there is no such row.
     */
    public final byte[] readRecord(int recordId) {
        Cursor cursor = this.adapter.fetchRow(recordId);
        int index;
        byte[] recordData = null;
        if (cursor.moveToFirst()) {
            index = cursor.getColumnIndex("record");
            recordData = cursor.getBlob(index);
        }

        cursor.close();
        return recordData;
    }

    /**
     * Returns one blob per row in cursor order, or null rather than an empty array when the table
     * is empty.
     */
    public final byte[][] readAllRecords() {
        Cursor cursor = this.adapter.fetchAllRows();
        byte[][] recordsData = null;
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            int blobIndex = cursor.getColumnIndex("record");
            recordsData = new byte[count][];

            for (int i = 0; i < count; ++i) {
                recordsData[i] = cursor.getBlob(blobIndex);
                cursor.moveToNext();
            }

            cursor.close();
        } else {
            cursor.close();
        }

        return recordsData;
    }

    /**
     * DBAdapter.deleteRow shifts the ids of the rows after this one down by one.
     */
    public final boolean deleteRecord(int recordId) {
        return this.adapter.deleteRow(recordId);
    }

    /**
     * Switches this store's adapter to the prefixed table and creates it when it is missing.
     */
    public final void select(String key,boolean b) {
        key = PREFIX + key;
        this.name = key;
        this.adapter.useTable(key);
    }

    /**
     * The row written is always row 1, whatever oldRecordId is; DocumentStore.writeRecord passes 1
     * to match. The first length bytes of src are copied.
     */
    public final boolean updateRecord(int oldRecordId, byte[] src,
                                int start, int length) {
        byte[] dup = new byte[length];
        System.arraycopy(src, 0, dup, 0, length);
        boolean result = this.adapter.updateRecord(1L, dup);
        return result;
    }

    // Drops the prefixed table if present; always reports true.
    public final boolean dropNamed(String key,boolean b) {
        key = PREFIX + key;
        boolean dropped = this.adapter.dropTable(key);
        return dropped;
    }

    // Drops this store's table if present; always reports true.
    public final boolean drop() {
        boolean dropped = this.adapter.dropTable(name);
        return dropped;
    }
}

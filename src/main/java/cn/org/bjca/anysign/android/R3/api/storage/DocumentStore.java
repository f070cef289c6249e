/*
 * Stores the parts of a signing session in tables of the BJCADB database, one table for each
 * suffix, named key plus suffix and reached through RecordStore, which adds a "_" prefix when a
 * store is opened as new. Variables, cachets and the success tag keep a single record 1 through
 * writeRecord; signatures, extras and templates gain a new row per write through writeRecordId.
 * Each read opens, reads and closes its own store. Each write either opens a fresh store or,
 * through select, switches the open currentStore to another table, and it closes the store only
 * when asked, so a run of writes must start with a fresh open. The static methods report Java
 * runtime and native heap memory.
 */
package cn.org.bjca.anysign.android.R3.api.storage;

import android.content.Context;
import android.os.Debug;

import java.lang.ref.SoftReference;

public class DocumentStore {
    private RecordStore currentStore;
    private Context context;
    /**
     * Runtime handle, set again by ensureRuntime whenever it is unset or has been cleared.
     */
    private static SoftReference<Runtime> runtimeRef;
    private static final int VERSION = 1;
    private static final String SUFFIX_SIGNATURE = "_signature";
    private static final String SUFFIX_EXTRAS = "_extras";
    private static final String SUFFIX_VARIABLES = "_variables";
    private static final String SUFFIX_TEMPLATES = "_templates";
    private static final String SUFFIX_CACHETS = "_cachets";
    private static final String SUFFIX_SUCCESS_TAG = "_success_tag";

    /**
     * Called only by getInstance.
     */
    private DocumentStore(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null, so any store call on such an instance passes a null Context to
     * RecordStore.
     */
    public DocumentStore() {
    }

    public static long getJavaTotalMemory() {
        ensureRuntime();
        Runtime runtime = runtimeRef.get();
        return runtime.totalMemory();
    }

    private static void ensureRuntime() {
        if (runtimeRef == null || runtimeRef.get() == null) {
            runtimeRef = new SoftReference(Runtime.getRuntime());
        }

    }

    /**
     * Creates the shared instance on the first call and binds it to that context; contexts passed
     * later are ignored.
     */
    public static DocumentStore getInstance(Context context) {
        return instance == null ? (instance = new DocumentStore(context)) : instance;
    }

    // A failed document is tagged "0", any other "1".
    public final boolean setSuccessTag(String index, boolean failed, boolean isNew, boolean isLast) {
        // isNew is passed as the open-fresh flag. The tag is kept as record 1 of its table,
        // overwriting any earlier tag, and the store is always closed.
        return failed ? this.writeRecord(index + SUFFIX_SUCCESS_TAG, "0".getBytes(), isNew, true) : this.writeRecord(index + SUFFIX_SUCCESS_TAG, "1".getBytes(), isNew, true);
    }

    /**
     * The store is opened with the "_" prefix. Its table is dropped through drop() and the other
     * five tables through dropNamed(); both report true.
     */
    public final boolean deleteSession(String key, boolean openNew, boolean closeAfter) {
        boolean flag = false;

        try {
            RecordStore store = this.currentStore = RecordStore.open(key + SUFFIX_SIGNATURE, context, true);
            if (store.drop()) {
                // && would stop at the first false, but dropNamed always reports true, so all five
                // drops run unless one throws.
                if (store.dropNamed(key + SUFFIX_EXTRAS, true) && store.dropNamed(key + SUFFIX_VARIABLES, true) && store.dropNamed(key + SUFFIX_TEMPLATES, true) && store.dropNamed(key + SUFFIX_CACHETS, true) && store.dropNamed(key + SUFFIX_SUCCESS_TAG, true)) {
                    flag = true;
                } else {
                    flag = false;
                }
            }

            // With closeAfter false the store stays open as currentStore.
            if (closeAfter) {
                store.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    public static long getNativeHeapAllocated() {
        return Debug.getNativeHeapAllocatedSize();
    }

    private static byte[] buffer;

    public static long getNativeHeapFree() {
        return Debug.getNativeHeapFreeSize();
    }

    /**
     * Drops every table whose name contains key as a substring. That includes all suffixed tables
     * of the key, and also those of any longer key containing it. Listed names are already
     * prefixed, so they are opened with openNew false and used as they are.
     */
    public final boolean deleteSessionWithSub(String key) {
        try {
            String[] t = RecordStore.listStores(context);
            int l = t.length;
            boolean success = true;

            for (int i = 0; i < l; i++) {
                if (t[i].contains(key)) {
                    RecordStore rs = currentStore = RecordStore.open(t[i], context, false);
                    // Parsed as (success && rs.drop()) ? true : false, so drop() stops being
                    // called once success turns false.
                    success = success && rs.drop() ? true : false;
                    rs.close();
                }
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes two records in order, the encoded int and then idStr. The second is written only if
     * the first insert did not return -1. With openRs false, currentStore must already be open;
     * closeAfter closes it after the writes.
     */
    public final boolean writeExtrasAt(String index, int arg, String idStr, boolean openRs, boolean closeAfter) {

        String table = index + SUFFIX_EXTRAS;
        boolean successA = -1 != this.writeRecordId(table, DBAdapter.encodeInt(arg), openRs, false);
        if (successA) {
            // The second call selects the same prefixed table, which useTable finds active and
            // leaves as it is, so the id string lands in the same table right after the int.
            boolean successB = -1 != this.writeRecordId(table, idStr.getBytes(), false, closeAfter);
            return successB;
        }
        if (closeAfter) {
            this.currentStore.close();
        }
        return false;
    }

    public static long getJavaMaxMemory() {
        ensureRuntime();
        Runtime runtime = runtimeRef.get();
        return runtime.maxMemory();
    }

    public static long getJavaUsedMemory() {
        ensureRuntime();
        Runtime runtime = runtimeRef.get();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    private static String[] names;

    /**
     * Appends img's bytes, in the default charset, as one more row of the signature table.
     */
    private boolean writeSignature(String index, String img, boolean openRs, boolean close) {
        return -1 != this.writeRecordId(index + SUFFIX_SIGNATURE, img.getBytes(), openRs, close);
    }

    /**
     * Appends an encoded int and then the raw signature to the signature table, in the same way as
     * writeExtrasAt. A failed first insert skips the second but still honours closeAfter.
     */
    public final boolean writeSignatureAt(String index, int arg, byte[] signature, boolean openRs, boolean closeAfter) {
        boolean success = false;
        String table = index + SUFFIX_SIGNATURE;
        boolean successA = -1 != this.writeRecordId(table, DBAdapter.encodeInt(arg), openRs, false);
        if (successA) {
            boolean successB = -1 != this.writeRecordId(table, signature, false, closeAfter);
            success = successB;
        } else if (closeAfter) {
            this.currentStore.close();
        }
        return success;
    }

    /**
     * One variables record per key: a second call overwrites record 1.
     */
    public final boolean writeVariables(String index, String variables, boolean openRs, boolean closeAfter) {
        return this.writeRecord(index + SUFFIX_VARIABLES, variables.getBytes(), openRs, closeAfter);
    }

    /**
     * Returns every row of the table, or null when it has none.
     */
    public final byte[][] readSignatures(String index) {
        return this.readAllRecords(index + SUFFIX_SIGNATURE);
    }

    /**
     * Unlike writeVariables and writeCachets, this appends a new row on each call.
     */
    public final boolean writeTemplates(String index, String templates, boolean openRs, boolean closeAfter) {
        return -1 != this.writeRecordId(index + SUFFIX_TEMPLATES, templates.getBytes(), openRs, closeAfter);
    }

    public final byte[][] readExtras(String index) {
        return this.readAllRecords(index + SUFFIX_EXTRAS);
    }

    /**
     * Reads only record 1, the one writeVariables keeps.
     */
    public final byte[] readVariables(String index) {
        return this.readRecord(index + SUFFIX_VARIABLES);
    }

    public final byte[][] readTemplates(String index) {
        return this.readAllRecords(index + SUFFIX_TEMPLATES);
    }

    /**
     * When the table is written only through writeCachets, this yields its single record.
     */
    private byte[][] readCachets(String index) {
        return this.readAllRecords(index + SUFFIX_CACHETS);
    }

    public final boolean writeCachets(String index, String cachets, boolean openRs, boolean closeAfter) {
        return this.writeRecord(index + SUFFIX_CACHETS, cachets.getBytes(), openRs, closeAfter);
    }

    /**
     * Keeps the table at one record: it inserts when record 1 is missing and otherwise overwrites
     * record 1. An insert counts as success only for an id above 0, so -1 is a failure. Example:
     * the first call on an empty table inserts id 1; the next call finds record 1 and updates it.
     */
    public final boolean writeRecord(String index, byte[] bytes, boolean newRs, boolean closeAfter) {
        if (newRs) {
            this.currentStore = RecordStore.open(index, context, true);
        } else {
            // select adds "_" to index, matching the name open uses when its last argument is
            // true.
            this.currentStore.select(index, true);
        }

        RecordStore rs = this.currentStore;
        boolean success;
        if (rs.readRecord(1) == null) {
            success = 0L < rs.insertRecord(bytes, 0, bytes.length);
        } else {
            success = rs.updateRecord(1, bytes, 0, bytes.length);
        }

        if (closeAfter) {
            rs.close();
        }

        return success;
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public final long writeRecordId(String index, byte[] bytes, boolean newRs, boolean closeAfter) {
        if (newRs) {
            this.currentStore = RecordStore.open(index, context, true);
        } else {
            this.currentStore.select(index, true);
        }

        RecordStore rs = this.currentStore;
        long id = rs.insertRecord(bytes, 0, bytes.length);

        if (closeAfter) {
            rs.close();
        }

        return id;
    }

    /**
     * The delete goes through DBAdapter.deleteRow, which renumbers the rows after recNo.
     */
    private boolean deleteRecordFlag(String index, int recNo) {
        this.currentStore = RecordStore.open(index, context, true);
        RecordStore rs = this.currentStore;

        boolean success = rs.deleteRecord(recNo);
        rs.close();
        return success;
    }

    /**
     * Opening with the prefix creates the table when it is absent, in which case the result is
     * null.
     */
    public final byte[] readRecord(String index) {
        this.currentStore = RecordStore.open(index, context, true);
        RecordStore rs = this.currentStore;
        byte[] data = rs.readRecord(1);
        rs.close();
        return data;
    }

    private byte[] readRecordAt(String index, int recNo) {
        this.currentStore = RecordStore.open(index, context, true);
        RecordStore rs = this.currentStore;
        byte[] data = rs.readRecord(recNo);
        rs.close();
        return data;
    }

    /**
     * Returns null, not an empty array, for an empty table.
     */
    public final byte[][] readAllRecords(String index) {
        this.currentStore = RecordStore.open(index, context, true);
        RecordStore rs = this.currentStore;
        byte[][] data = rs.readAllRecords();
        rs.close();
        return data;
    }

    /**
     * openNew false uses index as the full table name, with no "_" added; DBAdapter.open still
     * creates the table when it is missing.
     */
    private byte[][] readExistingRecords(String index) {
        this.currentStore = RecordStore.open(index, context, false);
        RecordStore rs = this.currentStore;
        byte[][] data = rs.readAllRecords();
        rs.close();
        return data;
    }

    /**
     * A missing tag does not count as failed. Any stored value other than "1" does, which matches
     * the "0" that setSuccessTag writes.
     */
    private boolean hasFailedTag(String index) {
        byte[] success_tag = this.readRecord(index + SUFFIX_SUCCESS_TAG);
        return success_tag != null && !new String(success_tag).equals("1");
    }

    /**
     * True once any table whose name contains index holds at least one row, and the scan stops
     * there. Names are matched as substrings, so tables of other keys containing index also count.
     */
    public final boolean hasRecords(String index) {
        boolean contains = false;
        String[] t = RecordStore.listStores(context);
        for (int i = 0; i < t.length; i++) {
            if (t[i].contains(index)) {
                RecordStore rs = RecordStore.open(t[i], context, false);
                currentStore = rs;
                byte[][] rec = rs.readAllRecords();
                rs.close();
                if (rec != null && rec.length > 0) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    private static DocumentStore instance = null;



}

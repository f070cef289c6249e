/*
 * Holds one Cursor, given through setCursor, and a counter that nextSequence hands out from 1
 * upward. cursorCount reports 0 while no cursor is set.
 */
package cn.org.bjca.anysign.android.R3.api.storage;

import android.database.Cursor;

public final class CursorHolder {
    private Cursor cursor = null;
    private int counter = 1;

    public final void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    private Cursor getCursor() {
        return this.cursor;
    }

    private int cursorCount() {
        return this.cursor != null ? this.cursor.getCount() : 0;
    }

    private int nextSequence() {
        return this.counter++;
    }

    /**
     * Requires setCursor to have been given a non-null cursor first.
     */
    private void closeCursor() {
        this.cursor.close();
    }
}

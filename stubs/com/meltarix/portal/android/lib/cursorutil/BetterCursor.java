// Stand-in for the maker's general Android library (not served by any registry), with the
// members that the app calls.
package com.meltarix.portal.android.lib.cursorutil;

import android.database.Cursor;
import android.database.CursorWrapper;

public class BetterCursor extends CursorWrapper {
    public BetterCursor(Cursor cursor) {
        super(cursor);
    }

    public String getString(String columnName) {
        int index = getColumnIndex(columnName);
        return index < 0 || isNull(index) ? null : getString(index);
    }

    public long getLong(String columnName) {
        int index = getColumnIndex(columnName);
        return index < 0 || isNull(index) ? 0L : getLong(index);
    }
}

package com.dorrezo.hermes.ui;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;

import com.dorrezo.hermes.R;

/**
 * A recipient suggestion cursor as the dropdown reads it: column 0 "_id", 1 the name, 2 the
 * address, and an added column 3 with the label of its section. This one holds the matches from
 * the Exchange contacts.
 */
class ContactNameCursor extends CursorWrapper {

    private static final String[] COLUMNS = { "_id", "name", "address", "section" };

    private final String section;

    ContactNameCursor(RecipientDropdownAdapter adapter, Cursor cursor) {
        this(cursor, adapter.context.getString(R.string.recipient_section_contacts));
    }

    ContactNameCursor(Cursor cursor, String section) {
        super(cursor != null ? cursor : new MatrixCursor(new String[] { "_id", "name", "address" }));
        this.section = section;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMNS[columnIndex];
    }

    @Override
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    @Override
    public String getString(int columnIndex) {
        return columnIndex == 3 ? section : super.getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        return columnIndex == 3 ? FIELD_TYPE_STRING : super.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return columnIndex == 3 ? false : super.isNull(columnIndex);
    }
}

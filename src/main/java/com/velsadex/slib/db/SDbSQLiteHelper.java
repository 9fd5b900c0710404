/*
 * Wraps an Android SQLiteOpenHelper so callers can run SQL strings and get back either an error
 * text or rows as column-name-to-string maps. open() caches one writable handle in mDb, and exec
 * and query both go through it. Failures are recorded in mLastError. While opening, mAllowClose is
 * cleared so that a create or upgrade event fired from inside getWritableDatabase does not close
 * the helper mid-open. onCreate and onUpgrade store the event's own handle in mDbInEvent and pass
 * mDbQuery to the event handler; the schema methods run only on that handle and do nothing until
 * such an event has set it.
 */
package com.velsadex.slib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*package*/ class SDbSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SDbSQLiteHelper";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static final String ERROR_DB_CAN_NOT_OPEN = "Can NOT open database.";

    private final SDbQuery mDbQuery;
    private final SOnDbEventHandler mOnDbEventHandler;
    /**
     * mDb is the cached handle from open(); mDbInEvent is the handle last passed to onCreate or
     * onUpgrade and is only assigned there.
     */
    private SQLiteDatabase mDb, mDbInEvent;
    /**
     * False only while exec or query is inside open(), so lifecycle callbacks fired there leave
     * the database open.
     */
    private boolean mAllowClose;
    /**
     * Set only on failure; a later success does not clear it.
     */
    private String mLastError;

    public SDbSQLiteHelper(Context context, SDbQuery dbQuery, String name, int version, SOnDbEventHandler eventHandler) {
        super(context, name, null, version);
        mDbQuery = dbQuery;
        mOnDbEventHandler = eventHandler;
        mAllowClose = true;
    }

    @Override
    public void close() {
        super.close();
        log("closed");
        // Dropping the cached handle makes the next open() fetch a fresh one instead of reusing a
        // closed database.
        if (mDb != null) mDb = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mDbInEvent = db;
        if (mOnDbEventHandler != null) mOnDbEventHandler.onCreate(mDbQuery);
        // When the event did not come from exec or query opening the database, the helper is
        // closed once the handler has run.
        if (mAllowClose) {
            log("close by onCreate");
            close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
        mDbInEvent = db;
        if (mOnDbEventHandler != null) mOnDbEventHandler.onUpgrade(mDbQuery, old_version, new_version);
        if (mAllowClose) {
            log("close by onUpgrade");
            close();
        }
    }

    /**
     * Reuses the cached handle and opens only when none is held. A database that can't be opened
     * gives false.
     */
    public boolean open() {
        try {
            if (mDb == null) mDb = getWritableDatabase();
        } catch (SQLException e) {
            return false;
        }
        return (mDb != null);
    }

    public String exec(String sql) {
        // Cleared before open() so that an onCreate or onUpgrade fired by getWritableDatabase
        // skips its close(); it is restored on both branches right after.
        mAllowClose = false;
        String err_msg;
        if (open()) {
            mAllowClose = true;
            try {
                mDb.execSQL(sql);
            } catch (SQLException e) {
                err_msg = e.getMessage();
                mLastError = err_msg;
                return err_msg;
            }
            // An empty string means success. A failing statement returns the SQLite error message
            // instead, which is also stored in mLastError.
            return "";
        } else {
            mAllowClose = true;
            err_msg = ERROR_DB_CAN_NOT_OPEN;
        }
        mLastError = err_msg;
        return err_msg;
    }

    /**
     * Returns one map per row, keyed by column name, with every value read through getString. No
     * rows gives an empty list, and a failed open or statement gives null with the reason in
     * mLastError. When result columns share a name, the map keeps only the last column's value.
     */
    public List<HashMap<String,String>> query(String sql) {
        mAllowClose = false;
        String err_msg;
        if (open()) {
            List<HashMap<String, String>> ret_list;
            Cursor cursor = null;
            try {
                ret_list = new ArrayList<>();
                cursor = mDb.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();
                        for (int i = 0; i < cursor.getColumnCount(); i++) map.put(cursor.getColumnName(i), cursor.getString(i));
                        ret_list.add(map);
                    } while (cursor.moveToNext());
                }
                mAllowClose = true;
                cursor.close();
            } catch (SQLException e) {
                if (cursor != null) cursor.close();
                mAllowClose = true;
                err_msg = e.getMessage();
                mLastError = err_msg;
                return null;
            }
            return ret_list;
        } else {
            mAllowClose = true;
            err_msg = ERROR_DB_CAN_NOT_OPEN;
        }
        mLastError = err_msg;
        return null;
    }

    /**
     * Works only during onCreate or onUpgrade. For example, createTable("t", "id INTEGER PRIMARY
     * KEY, name TEXT") runs CREATE TABLE t ( id INTEGER PRIMARY KEY, name TEXT );. A null or empty
     * name is a silent no-op, and SQL errors propagate as exceptions.
     */
    public void createTable(String table_name, String table_description) {
        if (mDbInEvent == null) return;
        if ((table_name == null) || table_name.isEmpty()) return;
        String sql = "CREATE TABLE " + table_name + " ( " + table_description + " );";
        mDbInEvent.execSQL(sql);
    }

    public void dropTable(String table_name) {
        if (mDbInEvent == null) return;
        if ((table_name == null) || table_name.isEmpty()) return;
        String sql = "DROP TABLE " + table_name + ";";
        mDbInEvent.execSQL(sql);
    }

    public void addTableColumn(String table_name, String column_description) {
        if (mDbInEvent == null) return;
        if ((table_name == null) || (column_description == null) || table_name.isEmpty() || column_description.isEmpty()) return;
        String sql = "ALTER TABLE " + table_name + " ADD COLUMN " + column_description + ";";
        mDbInEvent.execSQL(sql);
    }

    /**
     * SQLite has no ALTER COLUMN, so the table is rebuilt: its stored CREATE statement, with the
     * named column's definition replaced, makes a new table, the rows are copied over in column
     * order, and the new table takes the old name and the old table's indexes.
     */
    public void alterTableColumn(String table_name, String column_description) {
        if (mDbInEvent == null) return;
        if ((table_name == null) || (column_description == null) || table_name.isEmpty() || column_description.isEmpty()) return;
        String sql;
        try (Cursor cursor = mDbInEvent.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table_name})) {
            // If no stored definition exists for that table name, there is nothing to rebuild.
            if (!cursor.moveToFirst()) return;
            sql = cursor.getString(0);
        }
        List<String> indexes = new ArrayList<>();
        // Read before the drop, which removes them; rows with null sql are automatic indexes that
        // the new table's own constraints recreate.
        try (Cursor cursor = mDbInEvent.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND sql IS NOT NULL", new String[] {table_name})) {
            while (cursor.moveToNext()) indexes.add(cursor.getString(0));
        }
        // The column name is the first word of the new definition, e.g. "age INTEGER NOT NULL"
        // gives age.
        String column = column_description.trim().split("\\s+")[0];
        String new_table_name = table_name + "_altered";
        // With CREATE TABLE users (id INTEGER, age TEXT), the first replace gives CREATE TABLE
        // users_altered (...). The pattern then matches ", age TEXT" up to the final parenthesis,
        // keeps ", ", and writes the new definition, so the statement ends (id INTEGER, age
        // INTEGER NOT NULL). quoteReplacement keeps any $ or backslash in the definition literal.
        sql = sql.replaceFirst(Pattern.quote(table_name), new_table_name)
                .replaceFirst("([(,]\\s*)" + Pattern.quote(column) + "\\s.*?(?=\\s*,|\\s*\\)\\s*$)", "$1" + Matcher.quoteReplacement(column_description));
        mDbInEvent.execSQL(sql);
        // SELECT * copies by position. This works because only one column definition changed, so
        // the column count and order stay the same.
        mDbInEvent.execSQL("INSERT INTO " + new_table_name + " SELECT * FROM " + table_name + ";");
        mDbInEvent.execSQL("DROP TABLE " + table_name + ";");
        mDbInEvent.execSQL("ALTER TABLE " + new_table_name + " RENAME TO " + table_name + ";");
        // Recreates the indexes the DROP removed; their statements name the original table, which
        // exists again after the rename.
        for (String index : indexes) mDbInEvent.execSQL(index);
    }

    public void renameTableColumn(String table_name, String old_column_name, String new_column_name) {
        if (mDbInEvent == null) return;
        if ((table_name == null) || (old_column_name == null) || (new_column_name == null) ||
                table_name.isEmpty() || old_column_name.isEmpty() || new_column_name.isEmpty()) return;
        String sql = "ALTER TABLE " + table_name + " RENAME COLUMN " + old_column_name + " TO " + new_column_name + ";";
        mDbInEvent.execSQL(sql);
    }

    public void renameTable(String old_table_name, String new_table_name) {
        if (mDbInEvent == null) return;
        if ((old_table_name == null) || (new_table_name == null) ||
                old_table_name.isEmpty() || new_table_name.isEmpty()) return;
        String sql = "ALTER TABLE " + old_table_name + " RENAME TO " + new_table_name + ";";
        mDbInEvent.execSQL(sql);
    }

    public void createIndex(String index_name, String table_name, String items) {
        if (mDbInEvent == null) return;
        if ((index_name == null) || (table_name == null) || (items == null) ||
                index_name.isEmpty() || table_name.isEmpty() || items.isEmpty()) return;
        String sql = "CREATE INDEX " + index_name + " ON " + table_name + " ( " + items + " );";
        mDbInEvent.execSQL(sql);
    }

    /**
     * data is the raw VALUES list. For example, initialData("t", "id, name", "(1,'a'),(2,'b')")
     * runs INSERT INTO t (id, name) VALUES (1,'a'),(2,'b');. A null or empty column list leaves
     * out the parenthesised column part.
     */
    public void initialData(String table_name, String table_description, String data) {
        if (mDbInEvent == null) return;
        if ((table_name == null) || (data == null) ||
                table_name.isEmpty() || data.isEmpty()) return;
        String sql = "INSERT INTO " + table_name;
        if ((table_description != null) && !table_description.isEmpty())
            sql += " (" + table_description + ")";
        sql += " VALUES " + data + ";";
        mDbInEvent.execSQL(sql);
    }

    /**
     * Holds the last failure message from exec or query, or null if neither has failed yet.
     */
    public String getError() {
        return mLastError;
    }
}

/*
 * Keeps the library's own SQLite data (daily "today" cards, per-user sync epochs and a pub-to-loc
 * image map) and opens a second database that a subclass describes through getDbInfo. Both
 * databases are built from a DbInfo: onCreate runs its create lists, and onUpgrade runs its update
 * groups in order. Every read and write on the library database goes through mDbSlib while holding
 * the monitor of this object. initDb must run before any data method, since they all use mDbSlib.
 * The image map can be exported as comma-joined escaped rows and imported again in batches.
 */
package com.velsadex.slib.platform;

import android.content.Context;

import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.db.SOnDbEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SDCBase {
    private static final String TAG = "SDCBase";
    private static final boolean DEBUG = false;

    private final static String SLIB_TBL_TODAY = "slib_today";
    private final static String SLIB_TBL_SYNC = "slib_sync";
    private final static String SLIB_TBL_LOCALIMG = "slib_localimg";

    /**
     * Library schema at version 2; update group 0 is applied to databases older than version 2. It
     * alters the three nullable colour columns (flag "=") and creates slib_localimg (flag "!").
     */
    private final DbInfo SLIB_DB_INFO = new DbInfo(
        "com.velsadex.slib",
        2,
        new TableEntry[] {
            new TableEntry(
                    SLIB_TBL_TODAY,
                    "id int(11) PRIMARY KEY NOT NULL" +
                    ", depoch int(11) NOT NULL DEFAULT 0" +
                    ", uri_bg varchar(255) NOT NULL" +
                    ", uri_clip varchar(255) NOT NULL" +
                    ", motto text NOT NULL" +
                    ", bg_color varchar(18) NULL" +
                    ", font_color varchar(18) NULL" +
                    ", font_size_dp int(8) NOT NULL" +
                    ", mask_color varchar(18) NULL" +
                    ", like_num int(11) NOT NULL" +
                    ", liked boolean NOT NULL" +
                    ", created_at int(11) NOT NULL" +
                    ",updated_at int(11) NOT NULL"
            ),
            new TableEntry(
                    SLIB_TBL_SYNC,
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                            ", usr_id int(11) NOT NULL" +
                            ", epoch int(11) NOT NULL"
            ),
            new TableEntry(
                    SLIB_TBL_LOCALIMG,
                    "pub varchar(255) PRIMARY KEY NOT NULL" +
                            ", loc varchar(30) NOT NULL"
            ),
        },
        new IndexEntry[] { /* INDEX EntryList */
        },
        new TableEntry[][] {
            new TableEntry[] {
                new TableEntry(SLIB_TBL_TODAY, "bg_color varchar(18) NULL", "="),
                new TableEntry(SLIB_TBL_TODAY, "font_color varchar(18) NULL", "="),
                new TableEntry(SLIB_TBL_TODAY, "mask_color varchar(18) NULL", "="),
                new TableEntry(SLIB_TBL_LOCALIMG,
                        "pub varchar(255) PRIMARY KEY NOT NULL" +
                                ", loc varchar(30) NOT NULL", "!"),
            },
        },
        new IndexEntry[][] { /* INDEX update Entry */
        }
    );

    /**
     * Index to create on table with the column list in csv.
     */
    public static class IndexEntry {
        public String name;
        public String table;
        public String csv;

        public IndexEntry(String name, String table, String csv) {
            this.name = name;
            this.table = table;
            this.csv = csv;
        }
    }

    /**
     * Supplies seed rows for a table; the returned string is passed as is to SDbQuery.initialData
     * together with TableEntry.columns.
     */
    public interface TableData {
        String getTableData(final String tableName);
    }

    /**
     * Describes a table to create, or a change to apply during upgrade; flag defaults to "+" in
     * the constructors that do not take one.
     */
    public static class TableEntry {
        public String name;
        public String csv;
        /**
         * Upgrade action: "!" creates the table, "+" adds the column in csv, and any other value
         * alters that column.
         */
        public String flag;
        /**
         * Column list for seed data; seeding runs only if this is non-empty and valuesFunc is set.
         */
        public String columns;
        public TableData valuesFunc;

        public TableEntry(String name, String csv) {
            this.name = name;
            this.csv = csv;
            flag = "+";
            columns = null;
            valuesFunc = null;
        }

        public TableEntry(String name, String csv, String columns, TableData valuesFunc) {
            this.name = name;
            this.csv = csv;
            this.flag = "+";
            this.columns = columns;
            this.valuesFunc = valuesFunc;
        }

        public TableEntry(String name, String csv, String flag) {
            this.name = name;
            this.csv = csv;
            this.flag = flag;
            columns = null;
            valuesFunc = null;
        }

        public TableEntry(String name, String csv, String flag, String columns, TableData valuesFunc) {
            this.name = name;
            this.csv = csv;
            this.flag = flag;
            this.columns = columns;
            this.valuesFunc = valuesFunc;
        }
    }

    /**
     * Library database built from SLIB_DB_INFO; set by initDb.
     */
    private SDbQuery mDbSlib;
    /**
     * Subclass database; stays null when getDbInfo returns null.
     */
    public SDbQuery mDb;

    public static class DbInfo {
        public String name;
        public int ver;
        public TableEntry[] tables;
        public IndexEntry[] indexes;
        /**
         * Index n holds the changes applied when upgrading from a version no higher than n + 1;
         * updateIndexes uses the same layout.
         */
        public TableEntry[][] updateTables;
        public IndexEntry[][] updateIndexes;

        public DbInfo(String name, int ver, TableEntry[] tables, IndexEntry[] indexes, TableEntry[][] updateTables, IndexEntry[][] updateIndexes) {
            this.name = name;
            this.ver = ver;
            this.tables = tables;
            this.indexes = indexes;
            this.updateTables = updateTables;
            this.updateIndexes = updateIndexes;
        }
    }

    /**
     * Schema of the subclass database, or null if it needs none.
     */
    public abstract DbInfo getDbInfo();

    /**
     * With a null context nothing is opened and both database fields keep their old values.
     */
    public void initDb(Context context) {
        if (context == null) return;

        mDbSlib = getDbQuery(context, SLIB_DB_INFO);
        DbInfo dbInfo = getDbInfo();
        if (dbInfo != null)
            mDb = getDbQuery(context, dbInfo);
    }

    /**
     * Wraps a DbInfo in an SDbQuery whose create and upgrade callbacks read the schema arrays,
     * skipping null arrays and null entries.
     */
    private SDbQuery getDbQuery(final Context context, final DbInfo dbInfo) {
        return new SDbQuery(context, dbInfo.name, dbInfo.ver, new SOnDbEventHandler() {
            @Override
            public void onCreate(SDbQuery db) {
                if (dbInfo.tables != null) {
                    for (TableEntry entry : dbInfo.tables) {
                        if (entry == null) continue;
                        db.createTable(entry.name, entry.csv);
                        // Seeds the new table right after creating it, but only when the supplier
                        // returns a non-empty string.
                        if(entry.columns!=null && !entry.columns.isEmpty() && entry.valuesFunc!=null) {
                            String values = entry.valuesFunc.getTableData(entry.name);
                            if(values!=null && !values.isEmpty())
                                db.initialData(entry.name, entry.columns, values);
                        }
                    }
                }

                if (dbInfo.indexes != null) {
                    for (IndexEntry entry : dbInfo.indexes) {
                        if (entry == null) continue;
                        db.createIndex(entry.name, entry.table, entry.csv);
                    }
                }
            }

            @Override
            public void onUpgrade(SDbQuery db, int oldVersion, int newVersion) {
                log("onUpgrade " + oldVersion + " => " + newVersion);
                if (dbInfo.updateTables != null) {
                    log("dbInfo.updateTables " + dbInfo.updateTables.length);
                    for (int n = 0; n < dbInfo.updateTables.length; n++) {
                        TableEntry[] tableEntries = dbInfo.updateTables[n];
                        if (tableEntries == null) continue;
                        log("dbInfo.updateTables [" + n + "] " + tableEntries.length);
                        // Groups are cumulative: upgrading from version 1 runs groups 0 and 1,
                        // while upgrading from 2 skips group 0 and starts at group 1.
                        if (oldVersion <= n + 1) {
                            log("dbInfo.updateTables IN [" + n + "] " + oldVersion);
                            for (TableEntry entry : tableEntries) {
                                if (entry == null) continue;
                                if (entry.flag.equals("!"))
                                    db.createTable(entry.name, entry.csv);
                                else if (entry.flag.equals("+"))
                                    db.addTableColumn(entry.name, entry.csv);
                                else
                                    db.alterTableColumn(entry.name, entry.csv);
                            }
                        }
                    }
                }

                if (dbInfo.updateIndexes != null) {
                    for (int n = 0; n < dbInfo.updateIndexes.length; n++) {
                        IndexEntry[] indexEntries = dbInfo.updateIndexes[n];
                        if (indexEntries == null) continue;
                        if (oldVersion <= n + 1) {
                            for (IndexEntry entry : indexEntries) {
                                if (entry == null) continue;
                                db.createIndex(entry.name, entry.table, entry.csv);
                            }
                        }
                    }
                }
            }
        });
    }

    private static void log(String msg) {
    }

    /**
     * Builds an SToday from a row of strings; mapGet turns a missing field into "", so a null
     * record or absent numeric field makes parseInt throw and the method returns null.
     */
    private SToday makeToday(Context context, final HashMap<String, String> record) {
        SToday today = null;
        try {
            today = new SToday(context);
            today.id = Integer.parseInt(mapGet(record, "id"));
            today.depoch = Integer.parseInt(mapGet(record, "depoch"));
            today.uriBg = mapGet(record, "uri_bg");
            today.uriClip = mapGet(record, "uri_clip");
            today.motto = mapGet(record, "motto");
            today.bgColor = mapGet(record, "bg_color");
            today.fontColor = mapGet(record, "font_color");
            today.fontSizeDp = Integer.parseInt(mapGet(record, "font_size_dp"));
            today.maskColor = mapGet(record, "mask_color");
            today.likeNum = Integer.parseInt(mapGet(record, "like_num"));
            // Any stored text other than a case-insensitive "true" reads as false.
            today.liked = Boolean.parseBoolean(mapGet(record, "liked"));
            today.createdAt = Integer.parseInt(mapGet(record, "created_at"));
            today.updatedAt = Integer.parseInt(mapGet(record, "updated_at"));
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
            return null;
        }
        return today;
    }

    /**
     * Rows that fail to convert are dropped, so the list can be shorter than records, but its
     * order is kept.
     */
    private List<SToday> makeItemList(Context context, List<HashMap<String, String>> records) {
        ArrayList<SToday> list = new ArrayList<>();
        for (int n = 0; n < records.size(); n++) {
            SToday item = makeToday(context, records.get(n));
            if (item != null)
                list.add(item);
        }
        return list;
    }

    /**
     * Returns "" rather than null for a null map, a null key or an absent key.
     */
    public String mapGet(HashMap<String, String> map, final String key) {
        String val = "";
        if (map != null && key != null) {
            String raw = map.get(key);
            if (raw != null)
                val = raw;
        }
        return val;
    }

    /**
     * Returns null when no row has this depoch or the row cannot be parsed.
     */
    public SToday getToday(Context context, final int depoch) {
        HashMap<String, String> record;
        synchronized (this) {
            record = mDbSlib.table(SLIB_TBL_TODAY)
                    .where("depoch", "=", depoch + "")
                    .first();
        }
        return makeToday(context, record);
    }

    /**
     * Stores every column from item; booleans and ints are written in their String.valueOf form,
     * which makeToday reads back.
     */
    public void addRecord(final SToday item) {
        if (item == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + item.id);
        map.put("depoch", "" + item.depoch);
        map.put("uri_bg", item.uriBg);
        map.put("uri_clip", item.uriClip);
        map.put("motto", item.motto);
        map.put("bg_color", item.bgColor);
        map.put("font_color", item.fontColor);
        map.put("font_size_dp", "" + item.fontSizeDp);
        map.put("mask_color", item.maskColor);
        map.put("like_num", "" + item.likeNum);
        map.put("liked", "" + item.liked);
        map.put("created_at", "" + item.createdAt);
        map.put("updated_at", "" + item.updatedAt);
        String strId;
        synchronized (this) {
            strId = mDbSlib.table(SLIB_TBL_TODAY).insert(map);
        }
        log("strId " + strId);
        log(strId);
        // The id string returned by insert replaces item.id; if it is not a number, item.id keeps
        // its old value.
        try {
            item.id = Integer.parseInt(strId);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
    }

    public void todayLike(final SToday item) {
        if (item == null) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("like_num", "" + item.likeNum);
        map.put("liked", "" + item.liked);
        synchronized (this) {
            mDbSlib.table(SLIB_TBL_TODAY)
                    .where("id", "=", "" + item.id)
                    .update(map);
        }
    }

    /**
     * Returns 0 for a non-positive user id, a missing row or a non-numeric stored value, so 0 also
     * means no sync yet.
     */
    public int syncGetLastEpoch(long usrId) {
        if (usrId <= 0) return 0;

        String val;
        synchronized (this) {
            val = mDbSlib.table(SLIB_TBL_SYNC)
                    .where("usr_id", "=", usrId + "")
                    .value("epoch");
        }
        if (val != null) {
            try {
                return Integer.parseInt(val);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
                return 0;
            }
        }
        return 0;
    }

    public void syncSetLastEpoch(long usrId, int epoch) {
        if (usrId <= 0 || epoch < 0) return;
        // An epoch of 0 removes the user's row instead of storing it.
        if (epoch <= 0) {
            synchronized (this) {
                mDbSlib.table(SLIB_TBL_SYNC)
                        .where("usr_id", "=", usrId + "")
                        .delete();
            }
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The lookup and the following insert or update run under one lock, so other synchronized
        // methods of this object cannot write between them; the nested blocks take the same
        // reentrant monitor again.
        synchronized (this) {
        // No stored epoch means insert a new row; for example user 7 with epoch 1500 inserts
        // {usr_id 7, epoch 1500}, and a later 1600 updates that row.
        if (syncGetLastEpoch(usrId) <= 0) {
            map.put("usr_id", usrId + "");
            map.put("epoch", epoch + "");
            synchronized (this) {
                mDbSlib.table(SLIB_TBL_SYNC)
                        .insert(map);
            }
        } else {
            map.put("epoch", epoch + "");
            synchronized (this) {
                mDbSlib.table(SLIB_TBL_SYNC)
                        .where("usr_id", "=", usrId + "")
                        .update(map);
            }
        }
        }
    }

    /**
     * Returns null for any table other than slib_localimg; otherwise it returns up to len rows
     * starting at offset.
     */
    private List<String> locImgBackup(String table, int offset, int len) {
        if (table != null && table.equals(SLIB_TBL_LOCALIMG)) {
            log("locImgBackup IN start: " + offset + " len: " + len);
            ArrayList<String> list = new ArrayList<>();
            List<HashMap<String, String>> records;
            synchronized (this) {
                records = mDbSlib.table(SLIB_TBL_LOCALIMG)
                        .offset(offset).limit(len)
                        .get();
            }
            if (records != null) {
                log("locImgBackup " + records.size());
                for (HashMap<String, String> record : records) {
                    String row = "";
                    if (record == null) continue;
                    // Each row becomes "pub,loc" with both fields escaped, so a comma inside a
                    // value cannot be taken for the separator.
                    row += encodeVal(mapGet(record, "pub"));
                    row += ",";
                    row += encodeVal(mapGet(record, "loc"));
                    list.add(row);
                }
            }
            log("locImgBackup OUT " + list.size());
            return list;
        }
        return null;
    }

    /**
     * Reverses locImgBackup; only slib_localimg is handled, and a null list does nothing.
     */
    private void locImgRestore(String table, String[] list) {
        if (list == null) return;
        if (table != null && table.equals(SLIB_TBL_LOCALIMG)) {
            ArrayList<HashMap<String, String>> records = new ArrayList<>();
            for (String row : list) {
                // Escaped values hold no raw commas, so a valid row splits into exactly two
                // fields; rows with fewer fields are skipped.
                String[] entries = row.split(",");
                if (entries.length >= 2) {
                    HashMap<String, String> record = new HashMap<>();
                    record.put("pub", decodeVal(entries[0]));
                    record.put("loc", decodeVal(entries[1]));
                    records.add(record);
                }
                // Inserts in batches of 200 records and then reuses the list.
                if (records.size() >= 200) {
                    synchronized (this) {
                        mDbSlib.table(SLIB_TBL_LOCALIMG).insert(records);
                    }
                    records.clear();
                }
            }
            // Writes the last partial batch, e.g. 450 rows give inserts of 200, 200 and 50.
            if (records.size() > 0) {
                synchronized (this) {
                    mDbSlib.table(SLIB_TBL_LOCALIMG).insert(records);
                }
            }
        }
    }

    private void locImgClear(String table) {
        if (table != null && table.equals(SLIB_TBL_LOCALIMG)) {
            synchronized (this) {
                mDbSlib.table(SLIB_TBL_LOCALIMG).delete();
            }
        }
    }

    /**
     * Turns \M into a comma, \N into a newline and \\ into a backslash; any other escape, and a
     * trailing lone backslash, are kept unchanged, and null is returned as null.
     */
    public static String decodeVal(String val) {
        if (val != null) {
            // each backslash escape is read in one pass, left to right
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < val.length(); i++) {
                char c = val.charAt(i);
                // Reading pairs left to right keeps an escaped backslash from joining the next
                // letter: "a\\M" decodes to "a\M", not to "a,".
                if (c == '\\' && i + 1 < val.length()) {
                    char n = val.charAt(++i);
                    if (n == 'M') sb.append(',');
                    else if (n == 'N') sb.append('\n');
                    else if (n == '\\') sb.append('\\');
                    else sb.append(c).append(n);
                } else {
                    sb.append(c);
                }
            }
            val = sb.toString();
        }
        return val;
    }

    /**
     * Escapes a value for one backup row; carriage returns are dropped, so a value that held \r
     * does not come back exactly.
     */
    public static String encodeVal(String val) {
        if (val != null) {
            val = val.replace("\r", "");
            // Backslashes are doubled before the \M and \N escapes are added; if this step ran
            // later, those escapes would be doubled too.
            val = val.replace("\\", "\\\\");
            val = val.replace(",", "\\M");
            val = val.replace("\n", "\\N");
        }
        return val;
    }

    //-----------------------------------------------
    // locImg begins
    //-----------------------------------------------
    public HashMap<String, String> locImgLoad() {
        // Loads the whole image table into a map from pub to loc, leaving out rows in which either
        // field is empty.
        List<HashMap<String, String>> records;
        synchronized (this) {
            records = mDbSlib.table(SLIB_TBL_LOCALIMG).get();
        }
        HashMap<String, String> list = new HashMap<>();
        if (records != null) {
            for (int n = 0; n < records.size(); n++) {
                HashMap<String, String> record = records.get(n);
                String pub = mapGet(record, "pub");
                String loc = mapGet(record, "loc");
                if (pub != null && !pub.isEmpty() && loc != null && !loc.isEmpty()) {
                    list.put(pub, loc);
                }
            }
        }
        return list;
    }

    /**
     * Adds the pair, or replaces loc for an existing pub, so each pub has at most one row.
     */
    public void locImgUpdate(String pub, String loc) {
        // The existence check and the write share one lock, so two calls for the same pub cannot
        // both insert.
        synchronized (this) {
            String storedPub = mDbSlib.table(SLIB_TBL_LOCALIMG)
                    .where("pub", "=", pub)
                    .value("pub");
            HashMap<String, String> map = new HashMap<>();
            map.put("loc", loc);
            if (storedPub == null) {
                map.put("pub", pub);
                mDbSlib.table(SLIB_TBL_LOCALIMG).insert(map);
            } else {
                mDbSlib.table(SLIB_TBL_LOCALIMG)
                        .where("pub", "=", pub)
                        .update(map);
            }
        }
    }
    //-----------------------------------------------
    // locImg ends
    //-----------------------------------------------

    //------------------------------------------------
    // DB Backup begins
    //------------------------------------------------
    public List<SToday> getTodayList(Context context, int depochFrom, int depochTo) {
        // Range is half-open with the newest first: from 100 to 107 returns depoch 106 down to
        // 100.
        List<HashMap<String, String>> records;
        synchronized (this) {
            records = mDbSlib.table(SLIB_TBL_TODAY)
                    .where("depoch", ">=", depochFrom + "")
                    .where("depoch", "<", depochTo + "")
                    .orderBy("depoch", "desc")
                    .get();
        }
        return makeItemList(context, records);
    }

    /**
     * Names of the tables that backup, restore and clearAll support; only the image table is
     * listed.
     */
    public List<String> backupTables() {
        ArrayList<String> list = new ArrayList<>();
        list.add(SLIB_TBL_LOCALIMG);
        return list;
    }

    /**
     * Returns rows for the image table and null for any other table name.
     */
    public List<String> backup(String table, int offset, int len) {
        return locImgBackup(table, offset, len);
    }

    /**
     * Appends rows to the table; call clearAll first to avoid mixing in old rows.
     */
    public void restore(String table, String[] list) {
        locImgRestore(table, list);
    }

    /**
     * Deletes every row of the image table; other table names do nothing.
     */
    public void clearAll(String table) {
        locImgClear(table);
    }
    //------------------------------------------------
    // DB Backup ends
    //------------------------------------------------
}

/*
 * Builds SQL text from chained calls and runs it through a SQLite helper. SDbQuery picks the
 * engine, accepting only "sqlite", and owns the SDbSQLiteHelper. table(name) returns a Query that
 * collects WHERE groups, a join, ordering, limit and offset. A terminal call (get, first, value,
 * count, max, min, sum, insert, update, delete) assembles the statement, passes it to
 * SDbQuery.query or raw, then closes the helper. Values are written into the text as single-quoted
 * literals with embedded quotes doubled. Conditions, limit, offset, sort and join stay on the
 * Query after a terminal call; only the distinct flag resets.
 */
package com.velsadex.slib.db;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDbQuery {
    /**
     * Returned by raw() when no helper exists. Query.delete, insert and update also return it when
     * the table name or the supplied data is null or empty.
     */
    public static final String ERROR_DB_NOT_READY = "Database is not ready yet.";

    private static final String TAG = SDbQuery.class.getSimpleName();
    /**
     * While false, log() prints nothing.
     */
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final SOnDbEventHandler mOnDbEventHandler;
    /**
     * Created only by engine() for a supported type; while null, every delegating method does
     * nothing or returns null or ERROR_DB_NOT_READY.
     */
    private SDbSQLiteHelper mSDbSQLiteHelper;

    private final String[] SUPPORTED_DB = {"sqlite"};
    /**
     * Default before engine() runs; engine() replaces it only on a supported match.
     */
    private String mDbType = SUPPORTED_DB[0];
    private final String mDbName;
    private final int mVersion;

    private static void log(String text) {
        if (DEBUG) {
            Log.d(TAG, text);
        }
    }

    /**
     * One ORDER BY term. orderBy emits DESC only for the exact lowercase text "desc"; any other
     * direction, including "DESC", sorts ascending.
     */
    public static class OrderClause {
        public String column;
        public String direction;

        public OrderClause(String column) {
            this.column = column;
            this.direction = "ASC";
        }

        public OrderClause(String column, String direction) {
            this.column = column;
            this.direction = direction;
        }
    }

    /**
     * One condition. getConditionClause treats column "(" and ")" as group markers, and a null
     * column as raw text taken from op. An empty op means column holds a bare expression. A null
     * or empty val becomes the SQL literal NULL.
     */
    public static class WhereClause {
        public String column;
        public String op;
        public String val;

        /**
         * Using "=", the column==val
         * @param column column name
         * @param val value
         */
        public WhereClause(String column, String val) {
            this.column = column;
            this.op = "=";
            this.val = val;
        }

        /**
         * Configure where conditions
         * @param column column name
         * @param op operation name (>, =, <, <>, != etc.)
         * @param val value
         */
        public WhereClause(String column, String op, String val) {
            this.column = column;
            this.op = op;
            this.val = val;
        }
    }

    /**
     * Chainable builder bound to one table. Each terminal call reads the accumulated state, runs
     * one statement and closes the helper.
     */
    public static class Query {
        private final SDbQuery mDb;
        private final String mTable;
        private String mSort;
        private String mLeftJoin = "";
        /**
         * Condition groups: clauses inside one group are ANDed, consecutive groups are ORed, and
         * marker groups from parenthesisOpen/Close add brackets.
         */
        private List<List<WhereClause>> mWhereList = new ArrayList<>();
        private int mOffset = 0;
        /**
         * Zero, the default, means no LIMIT clause is emitted; the same holds for mOffset.
         */
        private int mLimit = 0;
        private boolean mDistinct = false;

        public Query(SDbQuery db, String table) {
            this.mDb = db;
            this.mTable = table;
            mSort = "";
            mWhereList.clear();
        }

        /**
         * Closes the helper owned by SDbQuery, which every Query created from it shares.
         */
        private void finish() {
            mDb.close();
        }

        /**
         * Builds the text that follows the table: WHERE, then sort, LIMIT and OFFSET. For example
         * where("a","=","1").parenthesisOpen().where("b","=","2").orWhere("c","=","3").parenthesisClose().where("d","=","4")
         * stores the groups [a] [(] [b] [c] [)] [d]. It yields " WHERE a = '1' AND (b = '2' OR c =
         * '3') AND d = '4'".
         */
        private String getConditionClause() {
            StringBuilder clause = new StringBuilder();

            if (!mWhereList.isEmpty()) {
                // lists after the first plain list are joined with OR
                boolean need_or = false;
                for (int i = 0; i<mWhereList.size(); i++) {
                    List<WhereClause> list = mWhereList.get(i);
                    // Empty groups, such as the one parenthesisOpen leaves when no where()
                    // follows, produce no text.
                    if (list.size() > 0) {
                        WhereClause first_wc = list.get(0);
                        // An opening marker writes its joining op only when text precedes it. It
                        // also resets need_or so the first group inside the bracket gets no OR
                        // prefix.
                        if (first_wc.column.equals("(")) {
                            // A missing op on the marker falls back to AND.
                            if (first_wc.op == null ||
                                first_wc.op.isEmpty()) {
                                first_wc.op = "AND";
                            }
                            if (clause.length() > 0) {
                                clause.append(" ")
                                        .append(first_wc.op)
                                        .append(" ");
                            }
                            clause.append("(");
                            need_or = false;
                            continue;
                        } else if (first_wc.column.equals(")")) {
                            clause.append(")");
                            need_or = true;
                            continue;
                        }

                        if (need_or) {
                            // The group right after a ")" marker holds where() calls, so it is ANDed.
                            List<WhereClause> prev = i > 0 ? mWhereList.get(i - 1) : null;
                            boolean after_close = prev != null && !prev.isEmpty() &&
                                    ")".equals(prev.get(0).column);
                            clause.append(after_close ? " AND " : " OR ");
                        }

                        // Groups with more than one clause are bracketed so their ANDs bind before
                        // the OR between groups, e.g. "(a = '1' AND b = '2') OR c = '3'".
                        boolean extra = list.size() > 1;

                        if (extra) clause.append("(");

                        boolean need_and = false;
                        for (int j = 0; j < list.size(); j++) {
                            WhereClause wc = list.get(j);
                            // Raw text from op is appended as-is, and the next clause gets no AND
                            // prefix.
                            if (wc.column == null) {
                                clause.append(wc.op);
                                need_and = false;
                            } else {
                                if (need_and) {
                                    clause.append(" AND ");
                                }
                                String s = "";
                                // With an empty op the column is a complete expression, as stored
                                // by where(String).
                                if (wc.op.isEmpty()) {
                                    s = wc.column;
                                } else {
                                    s = wc.column + " " +
                                            wc.op + " ";
                                    // Null or empty val becomes NULL, so where("x","IS",null)
                                    // gives "x IS NULL" and where("x","=","") gives "x = NULL".
                                    // Quotes are doubled, so O'Neil becomes 'O''Neil'.
                                    if (wc.val != null &&
                                        !wc.val.isEmpty()) {
                                        s += "'" + wc.val.replace("'", "''") + "'";
                                    } else {
                                        s += "NULL";
                                    }
                                }
                                clause.append(s);
                                need_and = true;
                            }
                        }

                        if (extra) clause.append(")");
                        need_or = true;
                    }
                }
                clause.insert(0, " WHERE ");
            }

            // mSort already begins with a space, as built by orderBy.
            if (!mSort.isEmpty()) {
                clause.append(mSort);
            }

            // A limit or offset of zero or less is left out.
            if (mLimit > 0) {
                clause.append(" LIMIT ").append(mLimit);
            }

            if (mOffset > 0) {
                clause.append(" OFFSET ").append(mOffset);
            }

            String conditionClause = clause.toString();
            log("getConditionClause: " + conditionClause);
            return conditionClause;
        }

        /**
         * Returns null without running anything when the table name is missing; a null columns
         * list selects *.
         */
        private List<HashMap<String, String>> query(List<String> columns) {
            if (mDb == null || mTable == null || mTable.isEmpty()) {
                return null;
            }

            String s = "";
            if (columns != null) {
                StringBuilder fields = new StringBuilder();
                for (String field : columns) {
                    if (fields.length() > 0) {
                        fields.append(",");
                    }
                    fields.append(field);
                }
                s += fields.toString();
            } else {
                s += "*";
            }

            String sql = (mDistinct ? "SELECT DISTINCT " : "SELECT ") + s;
            // The distinct flag applies to one statement only and is cleared here before it runs.
            mDistinct = false;
            sql += " FROM " + mTable;
            if (!mLeftJoin.isEmpty()) {
                sql += mLeftJoin;
            }
            sql += getConditionClause();
            sql += ";";

            log(sql);

            // The helper is closed right after reading, so the returned list is the only handle on
            // the rows.
            List<HashMap<String, String>> result = mDb.query(sql);
            finish();
            return result;
        }

        /**
         * Selects COUNT(column), or COUNT(DISTINCT column) after distinct(), and reads the row
         * back by that same expression text. Returns 0 when no row or no value comes back, e.g. a
         * result "12" gives 12 and a missing one gives 0.
         */
        public int count(String column) {
            List<String> columns = new ArrayList<>();
            String SQL_COLUMN = (mDistinct ? "COUNT(DISTINCT " : "COUNT(") + column + ")";
            // Cleared before query() so DISTINCT lands inside the aggregate instead of after
            // SELECT.
            mDistinct = false;
            columns.add(SQL_COLUMN);
            List<HashMap<String, String>> queryList = query(columns);
            int int_result = 0;

            if (queryList == null ||
                queryList.size() < 1) {
                return int_result;
            }

            HashMap<String, String> result = queryList.get(0);
            if (result == null) {
                return int_result;
            }

            // Parse failures are swallowed and leave the result at 0.
            try {
                String str_result = result.get(SQL_COLUMN);
                if (str_result != null) {
                    int_result = Integer.parseInt(str_result);
                    log("count " + int_result);
                }
            } catch (Exception e) {
                // do nothing
            }

            return int_result;
        }

        /**
         * Resets conditions, limit and offset; sort, join and the distinct flag stay as they were.
         */
        public void clear() {
            mWhereList.clear();
            mLimit = 0;
            mOffset = 0;
        }

        /**
         * Runs delete() and drops its result except for the debug log.
         */
        public void del() {
            String result = delete();
            log("err: " + result);
        }

        /**
         * With no conditions the statement deletes every row in the table. Returns raw()'s text,
         * where insert() treats an empty string as success.
         */
        public String delete() {
            if (mDb == null || mTable == null || mTable.isEmpty()) {
                return ERROR_DB_NOT_READY;
            }

            String sql = "DELETE FROM " + mTable;
            sql += getConditionClause();
            sql += ";";

            String result = mDb.raw(sql);
            finish();
            return result;
        }

        public Query distinct() {
            mDistinct = true;
            return this;
        }

        public HashMap<String, String> first() {
            return first(null);
        }

        /**
         * limit(1) is applied.
         * @param columns list of field names, null use all fields
         * @return the result
         */
        public HashMap<String, String> first(List<String> columns) {
            // The limit stays on this Query, so a later get() on it also returns at most one row.
            this.limit(1);
            List<HashMap<String, String>> list = get(columns);

            if (list != null && list.size() >= 1) {
                return list.get(0);
            } else {
                return null;
            }
        }

        public List<HashMap<String, String>> get() {
            return get(null);
        }

        public List<HashMap<String, String>> get(List<String> columns) {
            return query(columns);
        }

        /**
         * Both ins variants keep the result string only for the debug log.
         */
        public void ins(HashMap<String, String> map) {
            String result = insert(map);
            log("err: " + result);
        }

        public void ins(List<HashMap<String, String>> list) {
            String result = insert(list);
            log("err: " + result);
        }

        /**
         * Returns raw()'s error text if the INSERT fails. Otherwise it returns the new row id as
         * text, or null if that lookup gives no row. Names and values come from one pass over the
         * map, so they stay paired.
         */
        public String insert(HashMap<String, String> map) {
            if (mDb == null || mTable == null || mTable.isEmpty() ||
                map == null || map.isEmpty()) {
                return ERROR_DB_NOT_READY;
            }

            String sql = "INSERT INTO " + mTable;
            StringBuilder fields = new StringBuilder();
            StringBuilder values = new StringBuilder();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (fields.length() > 0) {
                    fields.append(",");
                }
                fields.append(entry.getKey());
                if (values.length() > 0) {
                    values.append(",");
                }
                values.append("'" + entry.getValue().replace("'", "''") + "'");
            }

            sql += " (" + fields.toString() + ") VALUES (" + values.toString() + ");";
            String result = mDb.raw(sql);
            if (!result.isEmpty()) {
                finish();
                return result;
            }

            // Read before finish() closes the helper, since last_insert_rowid() belongs to the
            // open connection. The return value is the new row id, null, or an error message such
            // as ERROR_DB_NOT_READY.
            sql = "SELECT last_insert_rowid();";
            List<HashMap<String, String>> list = mDb.query(sql);

            if (list != null && list.size() > 0) {
                String s = list.get(0).get("last_insert_rowid()");
                finish();
                return s;
            }

            finish();
            return null;
        }

        /**
         * Builds one multi-row INSERT whose column list comes from the first map, e.g. INSERT INTO
         * t (a,b) VALUES ('1','2'),('3','4');.
         */
        public String insert(List<HashMap<String, String>> list) {
            if (mDb == null || mTable == null || mTable.isEmpty() ||
                    list == null || list.isEmpty()) {
                return ERROR_DB_NOT_READY;
            }

            StringBuilder sql = new StringBuilder("INSERT INTO ");
            HashMap<String, String> firstMap = list.get(0);
            sql.append(mTable);
            StringBuilder fields = new StringBuilder();
            StringBuilder values = new StringBuilder();

            for (Map.Entry<String, String> entry : firstMap.entrySet()) {
                if (fields.length() > 0) {
                    fields.append(",");
                }
                fields.append(entry.getKey());
                if (values.length() > 0) {
                    values.append(",");
                }
                values.append("'").append(entry.getValue().replace("'", "''")).append("'");
            }

            sql.append(" (")
                    .append(fields.toString())
                    .append(") VALUES (")
                    .append(values.toString())
                    .append(")");

            // Later maps contribute only their values, in their own iteration order, so each needs
            // as many entries as the column list.
            for (int i = 1; i < list.size(); i++) {
                HashMap<String, String> map = list.get(i);
                values = new StringBuilder();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (values.length() > 0) {
                        values.append(",");
                    }
                    values.append("'").append(entry.getValue().replace("'", "''")).append("'");
                }
                sql.append(",")
                        .append("(")
                        .append(values.toString())
                        .append(")");
            }

            sql.append(";");

            String result = mDb.raw(sql.toString());
            finish();
            return result;
        }

        /**
         * Only one join is kept, and a later call replaces it. The pieces are inserted verbatim,
         * unquoted.
         */
        public Query leftJoin(String table, String first, String operator, String second) {
            mLeftJoin = " LEFT JOIN " + table +
                        " ON " + first + " " + operator + " " + second;
            return this;
        }

        /**
         * Stays in effect for later statements on this Query until it is changed or clear() is
         * called.
         */
        public Query limit(int limit) {
            mLimit = limit;
            return this;
        }

        /**
         * Same flow as count() with MAX: 0 when there is no row, no value or non-integer text.
         */
        public int max(String column) {
            List<String> columns = new ArrayList<>();
            String SQL_COLUMN = (mDistinct ? "MAX(DISTINCT " : "MAX(") + column + ")";
            mDistinct = false;
            columns.add(SQL_COLUMN);
            List<HashMap<String, String>> queryList = query(columns);
            int int_result = 0;

            if (queryList == null ||
                queryList.size() < 1) {
                return int_result;
            }

            HashMap<String, String> result = queryList.get(0);
            if (result == null) {
                return int_result;
            }

            try {
                String str_result = result.get(SQL_COLUMN);
                if (str_result != null) {
                    int_result = Integer.parseInt(str_result);
                    log("max " + int_result);
                }
            } catch (Exception e) {
                // do nothing
            }

            return int_result;
        }

        /**
         * Mirrors max() with MIN.
         */
        public int min(String column) {
            List<String> columns = new ArrayList<>();
            String SQL_COLUMN = (mDistinct ? "MIN(DISTINCT " : "MIN(") + column + ")";
            mDistinct = false;
            columns.add(SQL_COLUMN);
            List<HashMap<String, String>> queryList = query(columns);
            int int_result = 0;

            if (queryList == null ||
                queryList.size() < 1) {
                return int_result;
            }

            HashMap<String, String> result = queryList.get(0);
            if (result == null) {
                return int_result;
            }

            try {
                String str_result = result.get(SQL_COLUMN);
                if (str_result != null) {
                    int_result = Integer.parseInt(str_result);
                    log("min " + int_result);
                }
            } catch (Exception e) {
                // do nothing
            }

            return int_result;
        }

        /**
         * An offset of zero or less emits no OFFSET.
         */
        public Query offset(int offset) {
            mOffset = offset;
            return this;
        }

        /**
         * Starts a new single-clause group, so it is ORed with the previous group.
         */
        public Query orWhere(String column, String op, String val) {
            List<WhereClause> list = new ArrayList<>();
            WhereClause wc = new WhereClause(column, op, val);
            list.add(wc);
            return orWhere(list);
        }

        /**
         * The list becomes its own group: its clauses are ANDed together and the group is ORed
         * with the one before.
         */
        public Query orWhere(List<WhereClause> wcList) {
            mWhereList.add(wcList);
            return this;
        }

        /**
         * An empty column removes any earlier sort; otherwise this replaces it with one
         * backtick-quoted term.
         */
        public Query orderBy(String column, String direction) {
            mSort = "";
            if (!column.isEmpty()) {
                mSort = " ORDER BY " + "`" + column + "` ";
                mSort = mSort +
                        (direction.equals("desc") ? "DESC" : "ASC");
            }
            return this;
        }

        /**
         * Replaces the sort with one term per entry, joined by commas. A null list leaves the
         * current sort, and entries with an empty column are skipped.
         */
        public Query orderBy(List<OrderClause> orderList) {
            if (orderList == null) {
                return this;
            }

            mSort = " ORDER BY ";
            StringBuilder sort = new StringBuilder();

            for (OrderClause order : orderList) {
                if (!order.column.isEmpty()) {
                    if (sort.length() > 0) {
                        sort.append(",");
                    }
                    sort.append("`");
                    sort.append(order.column);
                    sort.append("` ");
                    sort.append(order.direction.equals("desc") ? "DESC" : "ASC");
                }
            }

            mSort += sort.toString();

            return this;
        }

        /**
         * Adds the ")" marker and a fresh empty group. Following where() calls fill that new
         * group, which is joined by AND, instead of merging into the last group inside the
         * bracket.
         */
        public Query parenthesisClose() {
            List<WhereClause> list = new ArrayList<>();
            WhereClause wc = new WhereClause(")", null, null);
            list.add(wc);
            mWhereList.add(list);
            mWhereList.add(new ArrayList<>());
            return this;
        }

        public Query parenthesisOpen() {
            return parenthesisOpen("AND");
        }

        /**
         * op joins the bracket to any text before it. The empty group added after the marker lets
         * the next where() start the first group inside.
         */
        public Query parenthesisOpen(String op) {
            List<WhereClause> list = new ArrayList<>();
            WhereClause wc = new WhereClause("(", op, null);
            list.add(wc);
            mWhereList.add(list);
            mWhereList.add(new ArrayList<>());
            return this;
        }

        /**
         * Like count(). A SUM over decimals, such as "12.5", fails Integer.parseInt and returns 0.
         */
        public int sum(String column) {
            List<String> columns = new ArrayList<>();
            String SQL_COLUMN = (mDistinct ? "SUM(DISTINCT " : "SUM(") + column + ")";
            mDistinct = false;
            columns.add(SQL_COLUMN);
            List<HashMap<String, String>> queryList = query(columns);
            int int_result = 0;

            if (queryList == null ||
                queryList.size() < 1) {
                return int_result;
            }

            HashMap<String, String> result = queryList.get(0);
            if (result == null) {
                return int_result;
            }

            try {
                String str_result = result.get(SQL_COLUMN);
                if (str_result != null) {
                    int_result = Integer.parseInt(str_result);
                    log("sum " + int_result);
                }
            } catch (Exception e) {
                // do nothing
            }

            return int_result;
        }

        /**
         * Null values become NULL; others are quoted with quotes doubled. Without conditions every
         * row is updated.
         */
        public String update(HashMap<String, String> map) {
            if (mDb == null || mTable == null || mTable.isEmpty() ||
                map == null || map.isEmpty()) {
                return ERROR_DB_NOT_READY;
            }

            String sql = "UPDATE " + mTable + " SET ";
            StringBuilder values = new StringBuilder();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (values.length() > 0) {
                    values.append(",");
                }
                values.append(entry.getKey());
                values.append("=");
                values.append(entry.getValue() == null ? "NULL" : "'" + entry.getValue().replace("'", "''") + "'");
            }

            sql += values.toString();
            sql += getConditionClause();
            sql += ";";

            String result = mDb.raw(sql);
            finish();
            return result;
        }

        /**
         * Reads one column of the first matching row, or null when there is none; first() leaves
         * limit(1) on the Query.
         */
        public String value(String column) {
            List<String> columns = new ArrayList<>();
            columns.add(column);
            HashMap<String, String> row = first(columns);
            if (row != null) {
                return row.get(column);
            }
            return null;
        }

        /**
         * Adds a bare expression, written verbatim, to the current group.
         */
        public Query where(String column) {
            List<WhereClause> list = new ArrayList<>();
            WhereClause wc = new WhereClause(column, "", "");
            list.add(wc);
            return where(list);
        }

        public Query where(String column, String op, String val) {
            List<WhereClause> list = new ArrayList<>();
            WhereClause wc = new WhereClause(column, op, val);
            list.add(wc);
            return where(list);
        }

        /**
         * Appends to the last group, creating one if none exists, so consecutive where() calls are
         * ANDed. After an orWhere() they join that group, e.g. where(a).orWhere(b).where(c) gives
         * a OR (b AND c).
         */
        public Query where(List<WhereClause> wcList) {
            if (mWhereList.size() <= 0) {
                mWhereList.add(new ArrayList<>());
            }
            int i = mWhereList.size() - 1;
            mWhereList.get(i).addAll(wcList);
            return this;
        }
    }

    /**
     * Defaults the engine to sqlite.
     */
    public SDbQuery(Context context, String name, int version, SOnDbEventHandler onDbEventHandler) {
        this(context, name, version, onDbEventHandler, "sqlite");
    }

    public SDbQuery(Context context, String name, int version, SOnDbEventHandler onDbEventHandler, String dbType) {
        this.mContext = context;
        this.mDbName = name;
        this.mVersion = version;
        this.mOnDbEventHandler = onDbEventHandler;
        // The helper exists only after this call; an unsupported type leaves it null.
        this.engine(dbType);
    }

    /**
     * Called by Query after every statement.
     */
    private void close() {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.close();
            }
        }
    }

    /**
     * Returns null when the engine is not sqlite or no helper exists.
     */
    private List<HashMap<String, String>> query(String sql) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                return mSDbSQLiteHelper.query(sql);
            }
        }
        return null;
    }

    /**
     * Like the other schema methods here, it forwards to the helper and does nothing when none
     * exists.
     */
    public void addTableColumn(String table, String field) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.addTableColumn(table, field);
            }
        }
    }

    public void alterTableColumn(String table, String field) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.alterTableColumn(table, field);
            }
        }
    }

    public void createIndex(String indexName, String table, String field) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.createIndex(indexName, table, field);
            }
        }
    }

    public void createTable(String table, String fields) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.createTable(table, fields);
            }
        }
    }

    public void dropTable(String table) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.dropTable(table);
            }
        }
    }

    /**
     * Matches case-insensitively, so "SQLite" is accepted. An unsupported type only logs a warning
     * and keeps the previous type and helper.
     */
    public void engine(String dbType) {
        boolean support = false;
        for (String type : SUPPORTED_DB) {
            if (dbType.toLowerCase().equals(type)) {
                mDbType = type;
                support = true;
                break;
            }
        }

        if (!support) {
            Log.w(TAG, "DO NOT SUPPORT DB " + dbType);
            return;
        }

        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            mSDbSQLiteHelper = new SDbSQLiteHelper(mContext, this, mDbName, mVersion, mOnDbEventHandler);
        }
    }

    public void initialData(String table, String columns, String data) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.initialData(table, columns, data);
            }
        }
    }

    /**
     * Returns the helper's exec() text, which insert() treats as success when empty, or
     * ERROR_DB_NOT_READY when there is no helper.
     */
    public String raw(String sql) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                return mSDbSQLiteHelper.exec(sql);
            }
        }
        return ERROR_DB_NOT_READY;
    }

    public void renameTable(String oldName, String newName) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.renameTable(oldName, newName);
            }
        }
    }

    public void renameTableColumn(String table, String oldField, String newField) {
        if (mDbType.equals(SUPPORTED_DB[0])) {
            /* sqlite */
            if (mSDbSQLiteHelper != null) {
                mSDbSQLiteHelper.renameTableColumn(table, oldField, newField);
            }
        }
    }

    /**
     * Each call returns a Query with empty state; reuse a Query only when its leftover conditions,
     * limit and sort are wanted.
     */
    public Query table(String name) {
        return new Query(this, name);
    }
}

/*
 * Builds a one-table SQLite database through SDbQuery's event handler and fills it with three
 * rows. It then checks how where and orWhere group, along with ordering, limit with offset, count
 * and max. It also covers an update that sets a column to null, a delete, and the text an insert
 * returns when the key is taken.
 */
package com.velsadex.slib.db;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SQL that SDbQuery builds, run against a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class SDbQueryTest {
    /**
     * Builds an insert map holding only the two data columns; id is left out, so AUTOINCREMENT
     * assigns it.
     */
    private static HashMap<String, String> row(String name, String n) {
        HashMap<String, String> m = new HashMap<>();
        m.put("name", name);
        m.put("n", n);
        return m;
    }

    @Test
    public void buildsWhereGroupsOrderLimitAndQuotes() {
        // onCreate creates the table that every query below uses; onUpgrade has nothing to do,
        // since only version 1 is ever opened.
        SDbQuery db = new SDbQuery(RuntimeEnvironment.getApplication(), "t.db", 1, new SOnDbEventHandler() {
            @Override
            public void onCreate(SDbQuery q) {
                q.createTable("t", "id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, n INTEGER");
            }

            @Override
            public void onUpgrade(SDbQuery q, int oldVersion, int newVersion) {
            }
        });
        // The first row gets id 1, and the apostrophe in its name checks that text values reach
        // SQLite quoted, so they read back unchanged.
        assertEquals("1", db.table("t").insert(row("O'Neil", "1")));
        db.table("t").ins(row("b", "2"));
        db.table("t").ins(row("c", "3"));

        assertEquals("O'Neil", db.table("t").where("name", "=", "O'Neil").value("name"));
        // (n > 1 AND name = c) OR n = 1, newest first
        List<HashMap<String, String>> rows = db.table("t").where("n", ">", "1").where("name", "=", "c")
                .orWhere("n", "=", "1").orderBy("n", "desc").get();
        // Rows b (n=2) and c (n=3) pass n > 1, but only c also matches name = c. O'Neil (n=1)
        // comes in through orWhere. Descending n then puts c before O'Neil.
        assertEquals(2, rows.size());
        assertEquals("c", rows.get(0).get("name"));
        assertEquals("O'Neil", rows.get(1).get("name"));
        // Ascending n gives O'Neil, b, c; skipping one row and taking one leaves b.
        assertEquals(1, db.table("t").orderBy("n", "asc").limit(1).offset(1).get().size());
        assertEquals("b", db.table("t").orderBy("n", "asc").limit(1).offset(1).get().get(0).get("name"));
        assertEquals(3, db.table("t").count("id"));
        assertEquals(3, db.table("t").max("n"));

        HashMap<String, String> upd = new HashMap<>();
        upd.put("n", "9");
        db.table("t").where("name", "=", "b").update(upd);
        assertEquals("9", db.table("t").where("name", "=", "b").value("n"));
        // A null map value is written as SQL NULL, and value then returns null rather than an
        // empty string.
        upd.put("name", null);
        db.table("t").where("n", "=", "9").update(upd);
        assertEquals(null, db.table("t").where("n", "=", "9").value("name"));
        db.table("t").where("n", "=", "9").del();
        assertEquals(2, db.table("t").count("id"));

        // Id 1 already belongs to O'Neil, so the insert fails and returns SQLite's error text,
        // which contains UNIQUE, in place of an id.
        HashMap<String, String> taken = row("again", "4");
        taken.put("id", "1");
        assertTrue(db.table("t").insert(taken).contains("UNIQUE"));
    }
}

/*
 * Inserts an album row directly through the database's albums table, using the column names, and
 * checks three paths. getAlbum must map each column onto its field. updateAlbum must write changed
 * fields back under the same names. encode followed by decode must carry theme and cover through.
 */
package app.album;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** An album's columns (title, theme, birthday, cover, notified) are written and read under one name each. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRecordTest {
    @Test
    public void coverAndBirthdayReadBack() {
        DiaryDatabase db = DiaryDatabase.getInstance(RuntimeEnvironment.getApplication());
        HashMap<String, String> map = new HashMap<>();
        map.put("title", "Baby");
        map.put("theme", "1");
        map.put("birthday", "19782");
        map.put("cover_img", "/pics/a.png");
        map.put("notified_at", "0");
        map.put("created_at", "1");
        map.put("updated_at", "1");
        // insert returns the new row id as a string, so it is parsed before the album is looked
        // up.
        int id = Integer.parseInt(db.mDb.table("albums").insert(map));

        Album album = db.getAlbum(id);
        assertEquals("Baby", album.title);
        assertEquals(1, album.theme);
        assertEquals(19782, album.birthday);
        assertEquals("/pics/a.png", album.coverImage);

        album.coverImage = "/pics/b.png";
        album.birthday = 19783;
        album.notifiedAt = 19790;
        // Cover, birthday and notifiedAt change together, so one reload shows that each column is
        // written as well as read.
        db.updateAlbum(album);
        Album again = db.getAlbum(id);
        assertEquals("/pics/b.png", again.coverImage);
        assertEquals(19783, again.birthday);
        assertEquals(19790, again.notifiedAt);

        Album decoded = (Album) new Album().decode(again.encode());
        assertEquals(1, decoded.theme);
        assertEquals("/pics/b.png", decoded.coverImage);
    }
}

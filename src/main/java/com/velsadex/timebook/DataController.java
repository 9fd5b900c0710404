/*
 * Stores diary entries, their photos, albums and reminders in a local database and turns rows into
 * Record, Album and Remind objects and list items. Callers share one instance from getInstance,
 * and each query runs while holding that instance's lock. Saving or editing a record rewrites its
 * photo rows from the record's image list, and loading a record rebuilds that list in sn order.
 * checkForNotification gathers due reminders and album notices, marks each one as notified in the
 * database, and posts one system notification per item.
 */
package com.velsadex.timebook;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DataController extends SDCBase {
    private static final boolean DEBUG  = false;
    private static final String  TAG    = "DataController";

    static final int TITLE_LEN_MAX   = 20;
    static final int CONTENT_LEN_MAX = 1000;

    /**
     * The shared instance. It is set only by the first getInstance call that has a non-null
     * context, and never replaced after that.
     */
    private static DataController sDataController;

    private final static String TBL_DIARIES = "diaries";
    private final static String TBL_PHOTOS  = "photos";
    private final static String TBL_ALBUMS  = "albums";
    private final static String TBL_REMINDS = "reminds";

    /**
     * Schema for the four tables. Photo rows point to their diary through diary_id and also carry
     * a copy of the diary's album_id, so gallery queries can filter by album without a join. All
     * times are stored as integer columns.
     */
    private final DbInfo DB_INFO = new DbInfo("slf.timebook", 1,
            new TableEntry[] {
                    new TableEntry(TBL_DIARIES, "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                   + "title varchar(40) NOT NULL, album_id int(11) NOT NULL, "
                                   + "content varchar(2000) NOT NULL, address varchar(200), "
                                   + "cover_img varchar(100) NOT NULL, "
                                   + "created_at int(11) NOT NULL, updated_at int(11) NOT NULL"),
                    new TableEntry(TBL_PHOTOS, "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                   + "url varchar(100) NOT NULL, diary_id int(11) NOT NULL, "
                                   + "album_id int(11) NOT NULL, sn int(11) NOT NULL, "
                                   + "created_at int(11) NOT NULL, updated_at int(11) NOT NULL"),
                    new TableEntry(TBL_ALBUMS, "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                   + "title varchar(40) NOT NULL, theme int(11) NOT NULL, "
                                   + "birthday int(11) NOT NULL, cover_img varchar(100) NOT NULL, "
                                   + "notified_at int(11) NOT NULL, "
                                   + "created_at int(11) NOT NULL, updated_at int(11) NOT NULL"),
                    new TableEntry(TBL_REMINDS, "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                   + "title varchar(40) NOT NULL, depoch int(11) NOT NULL, "
                                   + "notify_clock int(8) NOT NULL, icon int(8) NOT NULL, "
                                   + "repeat_type int(11) NOT NULL, "
                                   + "notified_at int(11) NOT NULL, "
                                   + "created_at int(11) NOT NULL, updated_at int(11) NOT NULL")
            }, new IndexEntry[] { }, new TableEntry[][] { }, new IndexEntry[][] { });

    /**
     * With a null context, initDb is skipped, so this constructor prepares no database for the
     * instance.
     */
    private DataController(Context context) {
        log("new data controller");

        if (context == null) {
            return;
        }

        initDb(context);
    }

    /**
     * The first call with a context creates the shared instance. The context passed on later calls
     * is ignored.
     */
    static DataController getInstance(Context context) {
        // Until a shared instance exists, a null context yields a new unshared instance that is
        // not stored. Once the shared instance exists, it is returned for any context, null
        // included.
        if (sDataController == null) {
            if (context == null) {
                return new DataController(null);
            }
            sDataController = new DataController(context);
        }

        return sDataController;
    }

    /**
     * Gives the base class the schema it needs to create the tables.
     */
    @Override
    protected DbInfo getDbInfo() {
        return DB_INFO;
    }

    /**
     * Returns every diary row in database order. Each row costs two more queries, one for its
     * album and one for its photos, so the cost grows with the number of rows.
     */
    List<Record> getAllRecords() {
        List<HashMap<String, String>> list;

        synchronized (this) {
            list = mDb.table(TBL_DIARIES).get();
        }

        List<Record> out = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Record record = makeRecord(list.get(i));
            if (record != null) {
                out.add(record);
            }
        }

        return out;
    }

    /**
     * An album_id of 0 or less skips the album filter, and a null or empty keyword skips the title
     * filter. The keyword is wrapped in % so titles that contain it anywhere match. Results come
     * back newest first by created_at.
     */
    List<SListViewItem> getRecords(String keyword, int album_id) {
        SDbQuery.Query query = mDb.table(TBL_DIARIES);
        if (album_id > 0) {
            query = query.where("album_id", "=", "" + album_id);
        }
        if (keyword != null && !keyword.isEmpty()) {
            query = query.where("title", "LIKE", "%" + keyword + "%");
        }
        List<HashMap<String, String>> list;
        synchronized (this) {
            list = query.orderBy("created_at", "desc").get();
        }

        log("list.size " + list.size());

        return makeRecordItemList(list);
    }

    /**
     * Wraps each built record in a RecordItem for list views. Rows that give a null record are
     * skipped.
     */
    private List<SListViewItem> makeRecordItemList(List<HashMap<String, String>> list) {
        List<SListViewItem> out = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Record record = makeRecord(list.get(i));
            if (record != null) {
                RecordItem recordItem = new RecordItem();
                recordItem.record = record;

                out.add(recordItem);
            }
        }

        return out;
    }

    /**
     * A null row gives null. If a value fails to parse, the error is logged and the partly filled
     * record is still returned. For example, a non-numeric created_at leaves createdAt and
     * updatedAt at their defaults and loads no photos. The album is looked up by album_id. An
     * album_id of 0, as left by removeAlbum, matches no row, because autoincrement ids start at 1.
     */
    private Record makeRecord(HashMap<String, String> row) {
        if (row == null) {
            return null;
        }

        Record out = new Record();

        try {
            out.id = Integer.parseInt(mapGet(row, "id"));
            out.title = mapGet(row, "title");
            out.album = getAlbum(Integer.parseInt(mapGet(row, "album_id")));
            out.content = mapGet(row, "content");
            out.address = mapGet(row, "address");
            out.coverImage = mapGet(row, "cover_img");
            out.createdAt = Integer.parseInt(mapGet(row, "created_at"));
            out.updatedAt = Integer.parseInt(mapGet(row, "updated_at"));

            // Photos are loaded last because the lookup needs the id parsed above.
            getGalleryPhotos(out);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }

        return out;
    }

    /**
     * Looks up one diary row by id and builds it with makeRecord.
     */
    Record getRecord(int record_id) {
        HashMap<String, String> row;

        synchronized (this) {
            row = mDb.table(TBL_DIARIES).where("id", "=", "" + record_id).first();
        }

        return makeRecord(row);
    }

    /**
     * The insert returns the new id as a string, and it is written back into record.id. Photo rows
     * are inserted after that step because each one needs the diary id. If the id fails to parse,
     * record.id keeps its old value and the photos are stored under that value.
     */
    void addRecord(Record record) {
        if (record == null) {
            return;
        }

        HashMap<String, String> row = new HashMap<>();
        row.put("title", record.title);
        row.put("album_id", "" + record.getAlbumId());
        row.put("content", record.content);
        row.put("address", record.address);
        row.put("cover_img", record.coverImage);
        row.put("created_at", "" + record.createdAt);
        row.put("updated_at", "" + record.updatedAt);

        String last_id;
        synchronized (this) {
            last_id = mDb.table(TBL_DIARIES).insert(row);
        }
        log("addRecord id " + last_id);
        try {
            record.id = Integer.parseInt(last_id);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }

        addGalleryPhotos(record);
    }

    /**
     * Writes every diary column for the row with record.id. Then it replaces the photo rows, so
     * their sn values are renumbered from 0 and their album_id follows the record's current album.
     */
    void editRecord(Record record) {
        if (record == null) {
            return;
        }

        HashMap<String, String> row = new HashMap<>();
        row.put("title", record.title);
        row.put("album_id", "" + record.getAlbumId());
        row.put("content", record.content);
        row.put("address", record.address);
        row.put("cover_img", record.coverImage);
        row.put("created_at", "" + record.createdAt);
        row.put("updated_at", "" + record.updatedAt);

        synchronized (this) {
            mDb.table(TBL_DIARIES).where("id", "=", "" + record.id).update(row);
        }

        editGalleryPhotos(record);
    }

    /**
     * Photo rows are deleted before the diary row, both matched by record.id.
     */
    void removeRecord(Record record) {
        if (record == null) {
            return;
        }

        removeGalleryPhotos(record);

        synchronized (this) {
            mDb.table(TBL_DIARIES).where("id", "=", "" + record.id).delete();
        }
    }

    /**
     * Fills record.images with photo URLs in ascending sn order. Records with an id of 0 or less
     * are treated as unsaved and skipped. If the query gives null, the existing image list is left
     * as it is.
     */
    private void getGalleryPhotos(Record record) {
        if (record == null || record.id <= 0) {
            return;
        }

        List<HashMap<String, String>> list;

        synchronized (this) {
            list = mDb.table(TBL_PHOTOS).where("diary_id", "=", "" + record.id)
                    .orderBy("sn", "asc").get();
        }
        if (list != null) {
            List<String> images = new ArrayList<>();
            for (HashMap<String, String> row : list) {
                images.add(mapGet(row, "url"));
            }

            record.setImages(images);
        }
    }

    /**
     * Photos for the gallery, sorted by diary_id descending and then by sn. Photos from
     * later-created diaries come first, and each diary keeps its own image order. An album_id of 0
     * or less means all albums, and a limit of 0 or less means no limit. The limit counts photos,
     * not diaries. A row that fails to parse is logged and skipped on its own.
     */
    List<SListViewItem> getGalleryPhotos(int album_id, int limit) {
        List<SListViewItem> out = new ArrayList<>();

        List<SDbQuery.OrderClause> orderClauses = new ArrayList<>();
        orderClauses.add(new SDbQuery.OrderClause("diary_id", "desc"));
        orderClauses.add(new SDbQuery.OrderClause("sn", "asc"));

        SDbQuery.Query query = mDb.table(TBL_PHOTOS);
        if (album_id > 0) {
            query = query.where("album_id", "=", "" + album_id);
        }
        if (limit > 0) {
            query = query.limit(limit);
        }
        List<HashMap<String, String>> list;

        synchronized (this) {
            list = query.orderBy(orderClauses).get();
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> row = list.get(i);
                try {
                    GalleryItem item = new GalleryItem();
                    item.id = Integer.parseInt(mapGet(row, "id"));
                    item.diaryId = Integer.parseInt(mapGet(row, "diary_id"));
                    item.sn = Integer.parseInt(mapGet(row, "sn"));
                    item.url = mapGet(row, "url");
                    out.add(item);
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            }
        }

        return out;
    }

    /**
     * Builds one photo row per image and inserts them in one batch. sn is the image's position in
     * the list, so three images are stored with sn 0, 1 and 2. Photo timestamps are copied from
     * the record. A null or empty image list inserts nothing.
     */
    private void addGalleryPhotos(Record record) {
        if (record == null || record.images == null || record.images.size() <= 0) {
            return;
        }
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < record.images.size(); i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put("url", record.images.get(i));
            row.put("diary_id", "" + record.id);
            row.put("album_id", "" + record.getAlbumId());
            row.put("sn", "" + i);
            row.put("created_at", "" + record.createdAt);
            row.put("updated_at", "" + record.updatedAt);
            rows.add(row);
        }

        synchronized (this) {
            mDb.table(TBL_PHOTOS).insert(rows);
        }
    }

    /**
     * The old rows must be removed before the new ones are added. Otherwise every image would be
     * stored twice.
     */
    private void editGalleryPhotos(Record record) {
        removeGalleryPhotos(record);
        addGalleryPhotos(record);
    }

    private void removeGalleryPhotos(Record record) {
        if (record == null) {
            return;
        }

        synchronized (this) {
            mDb.table(TBL_PHOTOS).where("diary_id", "=", "" + record.id).delete();
        }
    }

    /**
     * Album id 0 stands for all photos, so it counts the whole photos table. Any other id counts
     * only the photos tagged with that album. A null album gives 0.
     */
    int getGalleryPhotoNum(Album album) {
        if (album == null) {
            return 0;
        }
        log("album " + album.id);

        int count;

        if (album.id == 0) {
            synchronized (this) {
                count = mDb.table(TBL_PHOTOS).count("id");
            }
            log("album count0 " + count);
        } else {
            synchronized (this) {
                count = mDb.table(TBL_PHOTOS).where("album_id", "=", "" + album.id).count("id");
            }
            log("album count " + count);
        }

        return count;
    }

    /**
     * Returns the URL of the photo with the lowest id, or "" when no photos exist.
     */
    String getGalleryDefPhoto() {
        String out;
        synchronized (this) {
            out = mDb.table(TBL_PHOTOS).orderBy("id", "asc").value("url");
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    /**
     * Builds an AlbumItem for every album, sorted by title in ascending order.
     */
    List<SListViewItem> getAlbums() {
        List<HashMap<String, String>> list;

        synchronized (this) {
            list = mDb.table(TBL_ALBUMS).orderBy("title", "asc").get();
        }

        List<SListViewItem> out = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Album album = makeAlbum(list.get(i));
            if (album != null) {
                AlbumItem albumItem = new AlbumItem();
                albumItem.album = album;

                out.add(albumItem);
            }
        }

        return out;
    }

    /**
     * When cover_img is null or empty, the cover falls back to the album's photo with the lowest
     * id, or "" if the album has none. The fallback is set only on the returned object. Parse
     * errors are handled as in makeRecord: the error is logged and the partly filled album is
     * returned.
     */
    private Album makeAlbum(HashMap<String, String> row) {
        if (row == null) {
            return null;
        }

        Album out = new Album();

        try {
            out.id = Integer.parseInt(mapGet(row, "id"));
            out.title = mapGet(row, "title");
            out.theme = Integer.parseInt(mapGet(row, "theme"));
            out.birthday = Integer.parseInt(mapGet(row, "birthday"));
            out.coverImage = mapGet(row, "cover_img");
            if (out.coverImage == null || out.coverImage.isEmpty()) {
                synchronized (this) {
                    out.coverImage = mDb.table(TBL_PHOTOS).where("album_id", "=", "" + out.id)
                            .orderBy("id", "asc").value("url");
                }
                if (out.coverImage == null) {
                    out.coverImage = "";
                }
            }
            out.notifiedAt = Integer.parseInt(mapGet(row, "notified_at"));
            out.createdAt = Integer.parseInt(mapGet(row, "created_at"));
            out.updatedAt = Integer.parseInt(mapGet(row, "updated_at"));
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }

        return out;
    }

    /**
     * Looks up one album row by id and builds it with makeAlbum.
     */
    Album getAlbum(int album_id) {
        HashMap<String, String> row;

        synchronized (this) {
            row = mDb.table(TBL_ALBUMS).where("id", "=", "" + album_id).first();
        }

        return makeAlbum(row);
    }

    /**
     * Inserts the album and writes the id returned by the insert back into album.id. If that id
     * fails to parse, album.id keeps its old value.
     */
    void addAlbum(Album album) {
        if (album == null) {
            return;
        }

        HashMap<String, String> row = new HashMap<>();
        row.put("title", album.title);
        row.put("theme", "" + album.theme);
        row.put("birthday", "" + album.birthday);
        row.put("cover_img", album.coverImage);
        row.put("notified_at", "" + album.notifiedAt);
        row.put("created_at", "" + album.createdAt);
        row.put("updated_at", "" + album.updatedAt);

        String last_id;
        synchronized (this) {
            last_id = mDb.table(TBL_ALBUMS).insert(row);
        }
        try {
            album.id = Integer.parseInt(last_id);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
    }

    /**
     * Writes every album column, cover_img included, for the row with album.id.
     */
    void editAlbum(Album album) {
        if (album == null) {
            return;
        }

        HashMap<String, String> row = new HashMap<>();
        row.put("title", album.title);
        row.put("theme", "" + album.theme);
        row.put("birthday", "" + album.birthday);
        row.put("cover_img", album.coverImage);
        row.put("notified_at", "" + album.notifiedAt);
        row.put("created_at", "" + album.createdAt);
        row.put("updated_at", "" + album.updatedAt);

        synchronized (this) {
            mDb.table(TBL_ALBUMS).where("id", "=", "" + album.id).update(row);
        }
    }

    /**
     * First moves every diary in the album to album_id 0, so no diary points to a deleted album.
     * Then it deletes the album row.
     */
    void removeAlbum(Album album) {
        if (album == null) {
            return;
        }

        HashMap<String, String> row = new HashMap<>();
        row.put("album_id", "0");
        synchronized (this) {
            mDb.table(TBL_DIARIES).where("album_id", "=", "" + album.id).update(row);
        }

        synchronized (this) {
            mDb.table(TBL_ALBUMS).where("id", "=", "" + album.id).delete();
        }
    }

    /**
     * Reminders sorted by id, which is creation order because ids are autoincremented.
     */
    List<SListViewItem> getReminds() {
        List<HashMap<String, String>> list;

        synchronized (this) {
            list = mDb.table(TBL_REMINDS).orderBy("id", "asc").get();
        }

        List<SListViewItem> out = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Remind remind = makeRemind(list.get(i));
            if (remind != null) {
                RemindItem remindItem = new RemindItem();
                remindItem.remind = remind;

                out.add(remindItem);
            }
        }

        return out;
    }

    /**
     * Parses every field of a reminder row. On a parse error it logs the error and returns the
     * partly filled object, the same way makeRecord does.
     */
    private Remind makeRemind(HashMap<String, String> row) {
        if (row == null) {
            return null;
        }

        Remind out = new Remind();

        try {
            out.id = Integer.parseInt(mapGet(row, "id"));
            out.title = mapGet(row, "title");
            out.depoch = Integer.parseInt(mapGet(row, "depoch"));
            out.notifyClock = Integer.parseInt(mapGet(row, "notify_clock"));
            out.icon = Integer.parseInt(mapGet(row, "icon"));
            out.repeatType = Integer.parseInt(mapGet(row, "repeat_type"));
            out.notifiedAt = Integer.parseInt(mapGet(row, "notified_at"));
            out.createdAt = Integer.parseInt(mapGet(row, "created_at"));
            out.updatedAt = Integer.parseInt(mapGet(row, "updated_at"));
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }

        return out;
    }

    Remind getRemind(int remind_id) {
        HashMap<String, String> row;

        synchronized (this) {
            row = mDb.table(TBL_REMINDS).where("id", "=", "" + remind_id).first();
        }

        return makeRemind(row);
    }

    /**
     * Inserts the reminder and writes the new id back into remind.id. A failed parse leaves the
     * old id in place.
     */
    void addRemind(Remind remind) {
        if (remind == null) {
            return;
        }

        HashMap<String, String> row = new HashMap<>();
        row.put("title", remind.title);
        row.put("depoch", "" + remind.depoch);
        row.put("notify_clock", "" + remind.notifyClock);
        row.put("icon", "" + remind.icon);
        row.put("repeat_type", "" + remind.repeatType);
        row.put("notified_at", "" + remind.notifiedAt);
        row.put("created_at", "" + remind.createdAt);
        row.put("updated_at", "" + remind.updatedAt);

        String last_id;
        synchronized (this) {
            last_id = mDb.table(TBL_REMINDS).insert(row);
        }
        try {
            remind.id = Integer.parseInt(last_id);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
    }

    /**
     * Writes every reminder column for the row with remind.id.
     */
    void editRemind(Remind remind) {
        if (remind == null) {
            return;
        }

        HashMap<String, String> row = new HashMap<>();
        row.put("title", remind.title);
        row.put("depoch", "" + remind.depoch);
        row.put("notify_clock", "" + remind.notifyClock);
        row.put("icon", "" + remind.icon);
        row.put("repeat_type", "" + remind.repeatType);
        row.put("notified_at", "" + remind.notifiedAt);
        row.put("created_at", "" + remind.createdAt);
        row.put("updated_at", "" + remind.updatedAt);

        synchronized (this) {
            mDb.table(TBL_REMINDS).where("id", "=", "" + remind.id).update(row);
        }
    }

    void removeRemind(Remind remind) {
        if (remind == null) {
            return;
        }

        synchronized (this) {
            mDb.table(TBL_REMINDS).where("id", "=", "" + remind.id).delete();
        }
    }

    /**
     * Stamps the reminder with setNotifiedNow, then saves the whole row through editRemind.
     */
    private void notified(Remind remind) {
        if (remind == null) {
            return;
        }
        remind.setNotifiedNow();
        editRemind(remind);
    }

    /**
     * A null context gives null, because the text needs string resources. For each reminder whose
     * needNotifyNow is true, it builds an item with the app name as the title and the reminder tab
     * label plus the reminder's title as the text. Each reminder is marked notified in the
     * database as soon as its item is built, before anything is posted.
     */
    private List<NotifyItem> getRemindNotifys(Context context) {
        if (context == null) {
            return null;
        }

        List<HashMap<String, String>> list;

        synchronized (this) {
            list = mDb.table(TBL_REMINDS).orderBy("title", "asc").get();
        }

        List<NotifyItem> out = new ArrayList<>();
        if (list != null) {
            for (HashMap<String, String> row : list) {
                Remind remind = makeRemind(row);
                if (remind != null && remind.needNotifyNow()) {
                    NotifyItem notifyItem = new NotifyItem();
                    notifyItem.title = context.getString(R.string.app_name);
                    notifyItem.cont = context.getString(R.string.tab_remind) + ": " + remind.title;
                    out.add(notifyItem);

                    notified(remind);
                }
            }
        }

        return out;
    }

    /**
     * Stamps the album with setNotifiedNow, then saves only the notified_at and updated_at
     * columns.
     */
    private void notified(Album album) {
        if (album == null) {
            return;
        }
        album.setNotifiedNow();

        // Only the notification columns are written, so a fallback cover is never stored.
        HashMap<String, String> row = new HashMap<>();
        row.put("notified_at", "" + album.notifiedAt);
        row.put("updated_at", "" + album.updatedAt);

        synchronized (this) {
            mDb.table(TBL_ALBUMS).where("id", "=", "" + album.id).update(row);
        }
    }

    /**
     * Only albums with a birthday greater than 0 are checked. An album gives an item only when
     * getNotifyString returns a non-empty string. The text then reads "[title] " followed by that
     * string, and the album is marked notified at once.
     */
    private List<NotifyItem> getAlbumNotifys(Context context) {
        if (context == null) {
            return null;
        }

        List<HashMap<String, String>> list;

        synchronized (this) {
            list = mDb.table(TBL_ALBUMS).where("birthday", ">", "0").orderBy("title", "asc").get();
        }

        List<NotifyItem> out = new ArrayList<>();
        if (list != null) {
            for (HashMap<String, String> row : list) {
                Album album = makeAlbum(row);
                if (album != null) {
                    String descStr = album.getNotifyString(context);
                    if (descStr != null && !descStr.isEmpty()) {
                        NotifyItem notifyItem = new NotifyItem();
                        notifyItem.title = context.getString(R.string.app_name);
                        notifyItem.cont = "[" + album.title + "] " + descStr;
                        out.add(notifyItem);

                        notified(album);
                    }
                }
            }
        }

        return out;
    }

    /**
     * Does nothing when notifications are turned off in Configs. Reminder items come first, with
     * album items appended after them.
     */
    static void checkForNotification(Context context) {
        if (!Configs.isNotificationOn()) {
            return;
        }

        DataController dc = DataController.getInstance(context);
        List<NotifyItem> items = dc.getRemindNotifys(context);
        List<NotifyItem> albumItems = dc.getAlbumNotifys(context);
        if (albumItems != null && albumItems.size() > 0) {
            // items is null only when the context is null. In that case the album list is null too,
            // so this branch is not reached.
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(albumItems);
        }

        if (items != null && !items.isEmpty()) {
            for (NotifyItem item : items) {
                // Each item gets its own SNotification, so several due items give several separate
                // notifications. Each one opens MainActivity.
                SNotification notification = new SNotification(context, R.drawable.ic_notification,
                        R.drawable.ic_notification_large, true, true);
                notification.send(item.title, item.cont, MainActivity.class);
            }
        }
    }

    /**
     * Opens the share flow through SShare, using the share title and text from string resources.
     */
    static void share(Context context) {
        SShare shareHandler = new SShare(context);
        shareHandler.share(context.getString(R.string.share_title), context.getString(R.string.share_content));
    }

    /**
     * DEBUG is a constant false, so calls to log write nothing.
     */
    private static void log(String cont) {
        if (DEBUG) {
            Log.d(TAG, cont);
        }
    }

    /**
     * Title and text for one pending system notification.
     */
    private static class NotifyItem {
        public String title;
        public String cont;
    }
}

/*
 * Collects image paths from records, albums and gallery photos and hands them to the base class's
 * start, or to onResult at once when there is nothing to hand over. Each cover or photo path is
 * first run through parse: a non-empty result replaces the field in place, and otherwise the
 * original path is queued. One shared instance is kept. onResult signals the event handler that
 * checkAll stored.
 */
package com.velsadex.timebook;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SLocalImagesTaskBase;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

class LocalImagesTask extends SLocalImagesTaskBase {
    private static final String TAG = "LocalImagesTask";
    private static final boolean DEBUG = false;

    /**
     * Single shared instance, created lazily by getInstance and never reset, so the activity and
     * DataController passed at creation stay with it.
     */
    private static LocalImagesTask sLocalImagesTask;
    private EventHandler mEventHandler;

    private LocalImagesTask(SActivityBase activity, DataController dc) {
        super(activity, dc);
    }

    /**
     * The activity argument is used only on the first call; later calls return the existing
     * instance whatever activity they pass.
     */
    static LocalImagesTask getInstance(SActivityBase activity){
        if(sLocalImagesTask == null){
            sLocalImagesTask = new LocalImagesTask(activity, DataController.getInstance(activity));
        }
        return sLocalImagesTask;
    }

    /**
     * Gathers every record's image list and every non-empty album cover into one list. An empty
     * list calls onResult directly so the handler's onDone still fires; otherwise start gets the
     * whole list.
     */
    void checkAll(SActivityBase activity, EventHandler eventHandler) {
        DataController dc = DataController.getInstance(activity);
        List<Record> records = dc.getAllRecords();
        List<SListViewItem> albums = dc.getAlbums();

        // Stored before any path is gathered so onResult finds it whether called here or later; it
        // replaces any handler from an earlier checkAll.
        mEventHandler = eventHandler;

        List<String> paths = new ArrayList<>();
        checkoutRecords(paths, records);
        checkoutAlbums(paths, albums);

        if(paths.size() <= 0){
            onResult(paths);
        }else {
            start(paths);
        }
    }

    private void checkoutRecords(List<String> paths, List<Record> records) {
        if (records != null && records.size() > 0) {
            for (Record record : records) {
                if(record != null){
                    // parse is applied to the image list even when record.images is null or empty;
                    // only the debug log is guarded.
                    List<String> imgs = parse(record.images);
                    if(record.images != null && record.images.size() > 0) {
                        log("parse: imgs[0] " + record.images.get(0));
                    }
                    paths.addAll(imgs);
                }
            }
        }
    }

    /**
     * Unlike checkAlbums, covers are queued as stored without going through parse, and albums with
     * a null or empty cover are skipped. Each element must be an AlbumItem or the cast throws
     * ClassCastException.
     */
    private void checkoutAlbums(List<String> paths, List<SListViewItem> albums) {
        if (albums != null && albums.size() > 0) {
            for (SListViewItem _item : albums) {
                AlbumItem item = (AlbumItem)_item;
                if(item != null) {
                    Album album = item.album;
                    if (album != null) {
                        if (album.coverImage != null && !album.coverImage.isEmpty()) {
                            paths.add(album.coverImage);
                        }
                    }
                }
            }
        }
    }

    /**
     * A cover that parse resolves is rewritten in place, and an unresolved one is queued as is;
     * the parsed image list is always queued. Null or empty input returns without calling
     * onResult, so no handler is signaled.
     */
    void checkRecords(List<SListViewItem> items){
        if(items != null && items.size() > 0){
            List<String> paths = new ArrayList<>();
            for(SListViewItem _item: items) {
                RecordItem item = (RecordItem) _item;
                if(item != null){
                    Record record = item.record;
                    if(record != null){
                        String path = parse(record.coverImage);
                        log("check path " + path);
                        if(path == null || path.isEmpty()){
                            paths.add(record.coverImage);
                        }else {
                            record.coverImage = path;
                        }
                        List<String> imgs = parse(record.images);
                        if(record.images != null && record.images.size() > 0) {
                            log("parse: imgs[0] " + record.images.get(0));
                        }
                        paths.addAll(imgs);
                    }
                }
            }
            if(paths.size() <= 0) {
                onResult(paths);
            }else {
                start(paths);
            }
        }
    }

    /**
     * Same pattern as checkRecords, for covers only; rewritten covers change the Album objects the
     * caller still holds.
     */
    void checkAlbums(List<SListViewItem> albums){
        if(albums != null && albums.size() > 0){
            List<String> paths = new ArrayList<>();
            for(SListViewItem _item: albums) {
                AlbumItem item = (AlbumItem) _item;
                if(item != null) {
                    Album album = item.album;
                    if(album != null){
                        String path = parse(album.coverImage);
                        log("check path " + path);
                        if(path == null || path.isEmpty()){
                            paths.add(album.coverImage);
                        }else {
                            album.coverImage = path;
                        }
                    }
                }
            }
            if(paths.size() <= 0) {
                onResult(paths);
            }else {
                start(paths);
            }
        }
    }

    /**
     * Rewrites each GalleryItem url in place when parse succeeds, so the caller's list already
     * holds the new urls when this returns.
     */
    void checkPhotos(List<SListViewItem> photos){
        if(photos != null && photos.size() > 0) {
            List<String> paths = new ArrayList<>();
            for(SListViewItem _item: photos) {
                GalleryItem item = (GalleryItem) _item;
                if (item != null) {
                    String path = parse(item.url);
                    log("check path " + path);
                    if (path == null || path.isEmpty()) {
                        paths.add(item.url);
                    } else {
                        item.url = path;
                    }
                }
            }
            if(paths.size() <= 0) {
                onResult(paths);
            }else {
                start(paths);
            }
        }
    }

    /**
     * Calls start with parse's result directly, without the empty-list shortcut to onResult used
     * by the other methods.
     */
    void checkRecord(Record record){
        if(record != null && record.images != null && record.images.size() > 0){
            log("onSaveRecord start " + record.images.size());
            start(parse(record.images));
        }
    }

    /**
     * A parsed cover is written back and nothing is started; only an unresolved cover goes to
     * start, as a one-element list.
     */
    void checkAlbum(Album album){
        if(album != null && album.coverImage != null && !album.coverImage.isEmpty()){
            log("check " + album.coverImage);
            String path = parse(album.coverImage);
            log("check path " + path);
            if(path == null || path.isEmpty()){
                final List<String> imgList = new ArrayList<>();
                imgList.add(album.coverImage);
                start(imgList);
            }else {
                album.coverImage = path;
            }
        }
    }

    @Override
    protected void onResult(List<String> local) {
        log("onResult " + local.size());
        if(mEventHandler != null){
            mEventHandler.onDone();
        }
    }

    public interface EventHandler {
        void onDone();
    }

    private static void log(final String txt){
        if(DEBUG){
            Log.d(TAG, txt);
        }
    }
}

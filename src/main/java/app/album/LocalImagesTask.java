/*
 * Resolves stored image paths for photo list items and diary records through the base class's
 * parse methods. Where a path resolves, the item or record is rewritten in place. Paths that need
 * work are passed to start, which runs the base class's task. One shared instance is kept in a
 * static field, created lazily by getInstance with the DiaryDatabase singleton. When a listener is
 * set, onResult closes the waiting window of the CopyPicsHandler page it points to.
 */
package app.album;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.platform.SLocalImagesTaskBase;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public final class LocalImagesTask extends SLocalImagesTaskBase {

    /**
     * Created on the first getInstance call and bound to that call's activity. Later calls return
     * it and ignore their argument.
     */
    public static LocalImagesTask instance;

    public MultiCallbackForwarder listener;

    public LocalImagesTask(SActivityBase activity, DiaryDatabase db) {
        super(activity, db);
    }

    /**
     * Every element must be a PhotoListItem, or the cast throws. A null or empty list returns
     * without calling onResult.
     */
    public final void parseItems(List items) {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }

        // paths that are not resolved yet are collected and handed to the task
        ArrayList<String> images = new ArrayList<>();
        for (SListViewItem item : (List<SListViewItem>) items) {
            PhotoListItem photo = (PhotoListItem)item;
            if (photo == null) {
                continue;
            }

            String path = parse(photo.imagePath);
            if ((path == null) || (path.isEmpty())) {
                images.add(photo.imagePath);
                continue;
            }

            // A non-empty result from parse replaces the stored path. A null or empty result
            // leaves the original path in place and queues it.
            photo.imagePath = path;
        }

        // For example, with three items that all resolve, the list stays empty and onResult runs
        // at once, so the waiting window still closes. If one item fails to resolve, start
        // receives that single path.
        if (images.size() <= 0) {
            onResult(images);
        } else {
            start(images);
        }
    }

    public final void parseRecords(List items) {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }

        ArrayList images = new ArrayList<>();
        for (SListViewItem item : (List<SListViewItem>) items) {
            DiaryListItem diaryItem = (DiaryListItem)item;
            if (diaryItem == null) {
                continue;
            }
            DiaryRecord record = diaryItem.diary;
            if (record == null) {
                continue;
            }

            String path = parse(record.coverImage);
            if ((path == null) || (path.isEmpty())) {
                images.add(record.coverImage);
            } else {
                record.coverImage = path;
            }
            // Each path returned by the list form of parse is queued. The cover, by contrast, is
            // queued only when it does not resolve.
            List<String> paths = parse(record.images);
            images.addAll(paths);
        }

        if (images.size() <= 0) {
            onResult(images);
        } else {
            start(images);
        }
    }

    @Override
    public final void onResult(List images) {
        if (listener != null) {
            // listener.target must be a CopyPicsHandler, and its page window is closed once results
            // arrive.
            CopyPicsHandler handler = (CopyPicsHandler) listener.target;
            handler.page.waitingWindow.close();
        }
    }

    /**
     * Unlike the two methods above, a null record or one without images returns here without
     * calling onResult.
     */
    public final void parseImages(DiaryRecord record) {
        if (record == null) {
            return;
        }

        if ((record.images == null) || (record.images.size() <= 0)) {
            return;
        }

        start(parse(record.images));
    }

    public static LocalImagesTask getInstance(SActivityBase activity) {
        if (instance == null) {
            instance = new LocalImagesTask(activity, DiaryDatabase.getInstance(activity));
        }
        return instance;
    }
}

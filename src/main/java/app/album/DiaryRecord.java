/*
 * Diary entry model stored as JSON through Gson: encode serializes every field of the record,
 * album included, and decode builds a separate record from a JSON string without changing this
 * one. The copy constructor and setImages both cap the image list at 12, and showImages pairs that
 * list with a row of image views.
 */
package app.album;

import android.widget.ImageView;

import com.google.gson.Gson;
import com.velsadex.slib.platform.SRecord;

import java.util.ArrayList;

public final class DiaryRecord extends SRecord {
    public String title;
    public Album album;
    public String content;
    public String address;
    public String coverImage;
    public ArrayList images;

    public DiaryRecord() {
        super();
        this.title = "";
        this.album = new Album();
        this.content = "";
        this.address = "";
        this.coverImage = "";
        this.images = new ArrayList<>();
    }

    public DiaryRecord(DiaryRecord entry) {
        super(entry);
        // With a null source only the superclass copy runs, so every field declared here stays
        // null.
        if (entry != null) {
            this.title = entry.title;
            this.album = new Album(entry.album);
            this.content = entry.content;
            this.address = entry.address;
            this.coverImage = entry.coverImage;
            images = new ArrayList<>();
            // at most 12 images are kept
            for (int i = 0; i < entry.images.size() && i < 12; i++) {
                this.images.add((String) entry.images.get(i));
            }
        }
    }

    public final void setImages(ArrayList images) {
        this.images = new ArrayList<>();
        // The cap counts input positions, not kept entries: 12 inputs with 2 empty strings leave
        // 10 images, and a 13th valid entry is never read.
        for (int i = 0; i < images.size() && i < 12; i++) {
            String s = (String) images.get(i);
            if (s != null && !s.isEmpty()) {
                this.images.add((String) images.get(i));
            }
        }
    }

    public final int showImages(final ImageView[] imageViews) {
        if (imageViews == null) {
            return 0;
        }

        int count = 0;

        // Stops at the shorter of the two lists; null views and null paths are skipped and not
        // counted, so 3 images on 2 views return at most 2.
        for (int i = 0; i < images.size() && i < imageViews.length; i++) {
            if (imageViews[i] != null) {
                String path = (String)images.get(i);
                if (path != null) {
                    count++;
                    showImage(imageViews[i], path);
                }
            }
        }

        return count;
    }

    @Override
    public final SRecord decode(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, DiaryRecord.class);
    }

    @Override
    public final String encode() {
        Gson encoder = new Gson();
        return encoder.toJson(this);
    }
}

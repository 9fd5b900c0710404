/*
 * Holds one diary record: title, album, text, address, cover image and up to IMG_MAX image
 * sources. Gson serialises it through encode and decode. It also offers helpers that put its
 * images and dates on screen through methods inherited from SRecord.
 */
package com.velsadex.timebook;

import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velsadex.slib.platform.SRecord;

import java.util.ArrayList;
import java.util.List;

class Record extends SRecord {
    private static final String TAG = "Record";
    private static final boolean DEBUG = false;

    /**
     * Upper bound on the images kept. The copy constructor and setImages both stop reading their
     * input at this index.
     */
    static final int IMG_MAX = 12;

    String title;
    Album album;
    String content;
    String address;
    String coverImage;
    List<String> images;

    Record() {
        super();

        title = "";
        album = new Album();
        content = "";
        address = "";
        coverImage = "";
        images = new ArrayList<>();
    }

    /**
     * Copies the album by value and at most 12 images. record.images must be non-null. If record
     * is null, these fields are left null.
     */
    Record(Record record) {
        super(record);

        if (record != null) {
            this.title = record.title;
            this.album = new Album(record.album);
            this.content = record.content;
            this.address = record.address;
            this.coverImage = record.coverImage;
            this.images = new ArrayList<>();
            for (int i = 0; i < record.images.size() && i < IMG_MAX; i++) {
                this.images.add(record.images.get(i));
            }
        }
    }

    @Override
    public Record decode(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Record.class);
    }

    @Override
    public String encode() {
        Gson gson = new Gson();
        // Gson includes the fields inherited from SRecord as well as this class's fields.
        return gson.toJson(this);
    }

    private static void log(String text) {
        if (BuildConfig.DEBUG && DEBUG) {
            Log.d(TAG, text);
        }
    }

    int getAlbumId() {
        // 0 stands for a record with no album.
        if (album == null) {
            return 0;
        } else {
            return album.id;
        }
    }

    void showCoverImage(ImageView iv) {
        if (iv == null) {
            return;
        }

        if (coverImage == null || coverImage.isEmpty()) {
            // Resource 0 clears the view when there is no cover.
            iv.setImageResource(0);
        } else {
            showImage(iv, coverImage);
        }
    }

    String getImagesJson() {
        String json = "[]";
        // A null or empty list gives "[]". Otherwise, for example, images "a" and "b" give
        // ["a","b"].
        if (images != null && images.size() > 0) {
            Gson gson = new Gson();
            json = gson.toJson(images.toArray());
        }
        return json;
    }

    void setImages(List<String> imageSrcs) {
        images = new ArrayList<>();
        if (imageSrcs != null) {
            // The limit counts input positions, not kept entries. With 13 sources where the 3rd is
            // empty, 11 are kept and the 13th is never read.
            for (int i = 0; i < imageSrcs.size() && i < IMG_MAX; i++) {
                if (imageSrcs.get(i) != null && !imageSrcs.get(i).isEmpty()) {
                    images.add(imageSrcs.get(i));
                }
            }
        }
    }

    boolean imagesEmpty() {
        return images.size() <= 0;
    }

    int showImages(ImageView[] ivs) {
        if (ivs == null) {
            return 0;
        }

        int viewShownCnt = 0;
        // Pairs images with views by index and leaves extra views untouched. It returns how many
        // views got an image, for example 2 for 2 images and 3 non-null views.
        for (int i = 0; i < images.size() && i < ivs.length; i++) {
            ImageView iv = ivs[i];
            if (iv != null) {
                String imageSrc = images.get(i);
                if (imageSrc != null) {
                    viewShownCnt++;
                    showImage(iv, imageSrc);
                }
            }
        }
        return viewShownCnt;
    }

    String getCreateDate() {
        return getTimeString(createdAt, "yyyy-MM-dd");
    }

    String getCreateTime() {
        return getTimeString(createdAt, "yyyy-MM-dd HH:mm");
    }
}

/*
 * Main-screen page that lists the diaries of the selected album, with an album strip above the
 * list that slides in and out. init must run first, since it fetches the store and views and
 * creates the album panel that reloadList and the title methods use. onTitleBtnClick and
 * hideAlbums share albumHidden, animatorSet and offsetY: hidden, the strip sits at minus 94 dp
 * with the list at 0; shown, the strip is at 0 and the list 94 dp down. reloadList fills items,
 * refreshes panel and title and picks between list and placeholder.
 */
package app.album;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.login.MultiViewClickListener;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;
import com.velsadex.timebook.SearchActivity;

import java.util.ArrayList;

public class TimePageFragment extends SPageFragmentBase {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public DiaryDatabase diaryStore;
    /**
     * Raw list; after reloadList every element is treated as a DiaryListItem.
     */
    public ArrayList items = new ArrayList<>();
    public AlbumSelector albumPanel;
    /**
     * Album whose diaries are listed; 0 skips the album title lookup in onTopBtnClick and is the
     * only value that shows the empty placeholder.
     */
    public int albumId = 0;
    /**
     * Starts true, so init places the album strip off screen.
     */
    public boolean albumHidden = true;
    public View albumView = null;
    public View listView = null;
    /**
     * Target translation of the album strip in the latest animation; the list target is always
     * offsetY plus 94 dp.
     */
    public float offsetY;
    /**
     * Running panel animation; it is cancelled and replaced whenever a new slide starts.
     */
    public AnimatorSet animatorSet;

    public TimePageFragment() {
        super(R.layout.page_time);
    }

    @Override
    public void init() {
        // diaryStore stays null when the page has no host, and reloadList then skips loading.
        MainActivity activity = (MainActivity) getHost();

        if (activity != null) {
            diaryStore = DiaryDatabase.getInstance(activity);
        }

        albumView = findViewById(R.id.slv_time_album);
        listView = findViewById(R.id.slv_time_list);
        if (albumHidden) {
            albumView.setTranslationY(-SScreen.dp2Px(94));
            listView.setTranslationY(0);
        } else {
            albumView.setTranslationY(0);
            listView.setTranslationY(SScreen.dp2Px(94));
        }

        albumPanel = new AlbumSelector(this, R.id.slv_time_album, albumId);
        albumPanel.listener = new AlbumSelectHandler(this);
    }

    public void updateTitle() {
        MainActivity activity = (MainActivity) getHost();

        if (activity == null) {
            return;
        }

        // The arrow icon appears only with a selected album: pull-up while the strip is shown,
        // pull-down while hidden; the title stays null without a non-empty album title.
        int drawableRightId = 0;
        String title = null;
        if (albumPanel != null) {
            AlbumItem item = albumPanel.selectedItem;
            if (item != null) {
                drawableRightId = !albumHidden ? com.velsadex.slib.ad.R.drawable.img_pullup
                        : com.velsadex.slib.ad.R.drawable.img_pulldown;
                Album album = item.album;
                if (album != null && album.title != null && !album.title.isEmpty()) {
                    title = album.title;
                }
            }
        }

        activity.setTitleDrawables(0, 0, drawableRightId);

        activity.setTitle(0, title);
    }

    public void reloadList() {
        if (diaryStore != null) {
            items = diaryStore.listDiaries(albumId, "");

            MainActivity activity = (MainActivity) getHost();
            if (activity != null) {
                LocalImagesTask.getInstance(activity).parseRecords(items);
            }

            // Each item gets its own AlbumSelectHandler bound to this page.
            for (Object item : items) {
                ((DiaryListItem) item).pageHandler = new AlbumSelectHandler(this);
            }
        }

        // The panel and title refresh even when no store is available.
        albumPanel.refresh();
        updateTitle();

        // Looked up by the same id as the listView field set in init.
        SListView listView = (SListView) findViewById(R.id.slv_time_list);
        ImageView pointingView = (ImageView) findViewById(R.id.iv_time_pointing);
        View emptyView = findViewById(R.id.lay_time_empty);

        // The placeholder shows only for an empty list with albumId 0; an empty list for any other
        // album still shows the list view.
        if (items.isEmpty() && albumId == 0) {
            emptyView.setVisibility(View.VISIBLE);
            pointingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            pointingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            SparseIntArray resources = new SparseIntArray();
            resources.put(1, R.layout.item_diary_cover);
            // The list receives the new items, and its blank-click and scroll handlers are set
            // again, each time this branch runs.
            listView.init(items, resources);
            listView.setOnBlankClickListener(new MultiViewClickListener(10, this));
            listView.setScrollHandler(new ScrollListener(this));
        }
    }

    @Override
    public void update() {
        reloadList();
    }

    @Override
    public void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();

        if (activity == null) {
            return;
        }

        // The search screen gets an empty title unless albumId is positive and the store finds
        // that album; no result handler is registered.
        String title = "";
        if (albumId > 0) {
            Album album = diaryStore.getAlbum(albumId);
            if (album != null) {
                title = album.title;
            }
        }
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("EXTRA_ALBUM_ID", albumId);
        intent.putExtra("EXTRA_ALBUM_TITLE", title);
        activity.startActivityForResult(intent, null);
        activity.overridePendingTransition(com.velsadex.slib.ad.R.anim.anim_activity_in_from_right,
                com.velsadex.slib.ad.R.anim.anim_activity_stay_put);
    }

    @Override
    public void onTitleBtnClick() {
        // Without a selected album the flag is set to hidden and the title refreshed, but the
        // views are not moved.
        if (albumPanel != null && albumPanel.selectedItem != null) {
            if (albumHidden) {
                if (albumView != null && albumHidden) {
                    albumHidden = false;

                    // Listeners are removed before cancel so the replaced animation's end listener
                    // does not fire for the cancelled run.
                    if (animatorSet != null) {
                        animatorSet.removeAllListeners();
                        animatorSet.cancel();
                        animatorSet = null;
                    }

                    animatorSet = new AnimatorSet();
                    ArrayList<Animator> animators = new ArrayList<>();
                    ObjectAnimator objectAnimator;

                    objectAnimator = new ObjectAnimator();
                    objectAnimator.setTarget(albumView);
                    objectAnimator.setPropertyName("translationY");
                    offsetY = 0;
                    // Each animation starts from the view's current translation, so reversing
                    // mid-slide continues from where the strip stopped.
                    objectAnimator.setFloatValues(albumView.getTranslationY(), offsetY);
                    animators.add(objectAnimator);

                    objectAnimator = new ObjectAnimator();
                    objectAnimator.setTarget(listView);
                    objectAnimator.setPropertyName("translationY");
                    objectAnimator.setFloatValues(listView.getTranslationY(), offsetY + SScreen.dpToPx(94));
                    animators.add(objectAnimator);

                    animatorSet.setInterpolator(new DecelerateInterpolator(1.5F));
                    animatorSet.setDuration(500);
                    animatorSet.removeAllListeners();
                    // The end listener gets code 1 for showing; hideAlbums uses 0.
                    animatorSet.addListener(new PanelAnimEndListener(this, 1));
                    animatorSet.playTogether(animators);
                    animatorSet.start();

                    updateTitle();
                }
            } else {
                hideAlbums();
            }
        } else {
            albumHidden = true;
            updateTitle();
        }
    }

    /**
     * Animates only when the strip is currently shown: offsetY becomes minus 94 dp, so the list
     * target is minus 94 plus 94, which is 0. The title is refreshed even when nothing moves.
     */
    public void hideAlbums() {
        if (albumView != null && !albumHidden) {
            albumHidden = true;

            if (animatorSet != null) {
                animatorSet.removeAllListeners();
                animatorSet.cancel();
                animatorSet = null;
            }

            animatorSet = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            ObjectAnimator objectAnimator;

            objectAnimator = new ObjectAnimator();
            objectAnimator.setTarget(albumView);
            objectAnimator.setPropertyName("translationY");
            offsetY = -SScreen.dpToPx(94);
            objectAnimator.setFloatValues(albumView.getTranslationY(), offsetY);
            animators.add(objectAnimator);

            objectAnimator = new ObjectAnimator();
            objectAnimator.setTarget(listView);
            objectAnimator.setPropertyName("translationY");
            objectAnimator.setFloatValues(listView.getTranslationY(), offsetY + SScreen.dpToPx(94));
            animators.add(objectAnimator);

            animatorSet.setInterpolator(new DecelerateInterpolator(1.5F));
            animatorSet.setDuration(500);
            animatorSet.removeAllListeners();
            animatorSet.addListener(new PanelAnimEndListener(this, 0));
            animatorSet.playTogether(animators);
            animatorSet.start();
        }

        updateTitle();
    }

}

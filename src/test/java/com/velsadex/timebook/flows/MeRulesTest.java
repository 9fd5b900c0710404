/*
 * Checks, one at a time, the rules the Me tab's rows depend on, each on a freshly launched main
 * activity. The FAQ test sets the default locale, starts the FAQ, reads the URL it was given and
 * opens every named asset page. The sync tests call SyncParams directly to see when settings go up
 * and when remote ones replace local ones. The last test maps gallery paths to copy names in
 * DiaryDatabase and checks how LocalImagesTask swaps paths for existing copies.
 */
package com.velsadex.timebook.flows;

import android.content.Intent;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.album.DiaryDatabase;
import app.album.LocalImagesTask;
import app.album.SyncParams;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the Me tab's jobs rest on: the FAQ page per language, the settings sync, the picture copies. */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest {
    MainActivity main;

    @Before
    public void start() throws Exception {
        main = (MainActivity) new AppHost().launch();
    }

    /**
     * The default locale is changed only for the length of the start call. The finally block
     * restores it even if the call throws, so later tests are unaffected.
     */
    String faqFor(Locale locale) {
        Locale old = Locale.getDefault();
        Locale.setDefault(locale);
        try {
            SFaq.startActivity(main);
        } finally {
            Locale.setDefault(old);
        }
        // The page is read from the started intent's EXTRA_URL, not from a running browser screen.
        return shadowOf(main).getNextStartedActivity().getStringExtra("EXTRA_URL");
    }

    @Test
    public void faqPageFollowsTheLanguageAndEveryNamedPageExists() throws Exception {
        assertEquals("file:///android_asset/web/faq_de.html", faqFor(Locale.GERMANY));
        // Hong Kong Chinese gets the tw page and Filipino gets tl, so the page name is not simply
        // the language code.
        assertEquals("file:///android_asset/web/faq_tw.html", faqFor(new Locale("zh", "HK")));
        assertEquals("file:///android_asset/web/faq_tl.html", faqFor(new Locale("fil", "PH")));
        // Dutch has no page of its own, so it falls back to the plain faq.html.
        assertEquals("file:///android_asset/web/faq.html", faqFor(new Locale("nl", "NL")));
        for (String tag : new String[]{"en-US", "de-DE", "es-ES", "fr-FR", "ru-RU", "ja-JP", "zh-CN", "zh-TW",
                "id-ID", "ko-KR", "ms-MY", "pt-PT", "ar-EG", "fil-PH", "th-TH"}) {
            String url = faqFor(Locale.forLanguageTag(tag));
            // Stripping the asset prefix leaves a path inside assets. open throws if no such file
            // exists, which fails the test for any named page that is missing.
            main.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }
    }

    @Test
    public void settingsAreUploadedOnlyWhenSignedIn() {
        SyncParams.uploadParams(main);
        // With no account saved, uploadParams leaves the last sync stamp at 0.
        assertEquals(0, SConfigsBase.getParamsLastSyncTimestamp());
        SUserAcc acc = new SUserAcc();
        acc.id = 7;
        acc.token = "t";
        // Only an id and a token are saved, with no email, and that is enough for the upload to go
        // ahead.
        acc.save();
        SyncParams.uploadParams(main);
        assertTrue(SConfigsBase.getParamsLastSyncTimestamp() > 0);
    }

    @Test
    public void onlyNewerRemoteSettingsReplaceTheLocalOnes() {
        SConfigsBase.setParamsLastSyncTimestamp(1000);
        // The remote stamp equals the local 1000, so nothing is applied: notifications stay on and
        // sync stays at 0.
        SyncParams.applyParams(main, "{\"timestamp\":1000,\"notificationOn\":false,\"synchronization\":2}");
        assertTrue(SConfigsBase.isNotificationOn());
        assertEquals(0, SConfigsBase.getSynchronization());
        // A stamp of 1001 is newer, so both values are taken and the stamp is stored. The extra
        // version key does not stop them being applied.
        SyncParams.applyParams(main, "{\"timestamp\":1001,\"notificationOn\":false,\"synchronization\":2,\"version\":\"9\"}");
        assertFalse(SConfigsBase.isNotificationOn());
        assertEquals(2, SConfigsBase.getSynchronization());
        assertEquals(1001, SConfigsBase.getParamsLastSyncTimestamp());
    }

    @Test
    public void copiedPicturesAreReadFromTheirCopiesAndOthersAreListed() throws Exception {
        DiaryDatabase db = DiaryDatabase.getInstance(main);
        String copy = SFileManager.getLocalDirImagePath(main, "abc");
        new File(copy).getParentFile().mkdirs();
        // Only the copy for "abc" exists on disk; "nofile" is mapped but has no file, and b.png
        // has no mapping at all.
        Files.write(new File(copy).toPath(), new byte[]{1});
        db.locImgUpdate("/gallery/a.png", "abc");
        db.locImgUpdate("/gallery/gone.png", "nofile");
        LocalImagesTask task = LocalImagesTask.getInstance(main);
        task.init();
        List<String> imgs = new ArrayList<>(Arrays.asList("/gallery/a.png", "/gallery/gone.png", "/gallery/b.png"));
        // parse swaps paths in the list in place and returns those left unswapped: gone.png,
        // because its copy is missing, and b.png, because it has no mapping.
        assertEquals(Arrays.asList("/gallery/gone.png", "/gallery/b.png"), task.parse(imgs));
        assertEquals(Arrays.asList(copy, "/gallery/gone.png", "/gallery/b.png"), imgs);
        assertNull(task.parse("/gallery/b.png"));
        SConfigsBase.setCopyPics(false);
        // With copying pictures off, even a.png, whose copy exists, is not redirected.
        assertNull(task.parse("/gallery/a.png"));
    }
}

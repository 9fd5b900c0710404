package com.velsadex.timebook;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumPageFragment;
import app.album.MePageFragment;
import app.album.RemindPageFragment;
import app.album.TimePageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from its launcher to the main screen, whose four tab pages are there. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void launcherReachesTheFourTabs() throws Exception {
        Activity a = new AppHost().launch();
        assertTrue(a instanceof MainActivity);
        MainActivity main = (MainActivity) a;
        List<Class<?>> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            main.selectPage(i);
            AppHost.idle(300);
            assertEquals(i, main.getCurPageIndex());
        }
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            assertTrue(f.getView() != null);
            pages.add(f.getClass());
        }
        assertTrue(pages.contains(TimePageFragment.class));
        assertTrue(pages.contains(RemindPageFragment.class));
        assertTrue(pages.contains(AlbumPageFragment.class));
        assertTrue(pages.contains(MePageFragment.class));
    }
}

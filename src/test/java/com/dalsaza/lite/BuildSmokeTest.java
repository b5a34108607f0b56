package com.dalsaza.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Checks the build: manifest, app classes, pinned raw resource ids, AppCompat theme, WebView. */
@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void appStartsAndRawIdsResolve() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof LiteApp);
        assertEquals("Text 7f120ed5", activity.getString(0x7f120ed5));
        assertEquals(0xFF795548, activity.getColor(0x7f06021e));
        assertEquals("2 items", activity.getResources().getQuantityString(0x7f1000a0, 2, 2));
        assertTrue(LayoutInflater.from(activity).inflate(0x7f0d01e8, null) instanceof FrameLayout);
        assertEquals(com.vk.socialgraph.R.string.raw_7f120ed5, 0x7f120ed5);
        new WebView(activity);
    }
}

/*
 * Checks GooglePlayProgress inside a started activity: both image ids are set at construction, a
 * repeated draw at an unchanged percent does not invalidate the view, and a new percent does once
 * the main looper runs. The drawable shown afterwards is expected to be a 96 by 48 bitmap,
 * independent of the 200 by 100 canvas it was drawn on.
 */
package com.ralvonix.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.ralvonix.androidplugins.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayProgressTest {

    @Test
    public void drawShowsAnImageOfTheLogosSize() throws Exception {
        Activity activity = PluginHost.start();
        GooglePlayProgress progress = new GooglePlayProgress(activity);
        activity.setContentView(progress);
        assertNotEquals(0, progress.colorImage);
        assertNotEquals(0, progress.monoImage);
        progress.setPercent(0.5f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        progress.draw(canvas);
        // Clearing the flag after the first draw isolates the second one, which must not ask for
        // another redraw.
        Shadows.shadowOf(progress).clearWasInvalidated();
        progress.draw(canvas);
        assertFalse(Shadows.shadowOf(progress).wasInvalidated());
        progress.setPercent(0.75f);
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(progress).wasInvalidated());
        Bitmap shown = ((BitmapDrawable) progress.getDrawable()).getBitmap();
        assertEquals(96, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }
}

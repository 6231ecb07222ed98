package com.ralvonix.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.ralvonix.androidplugins.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayProgressTest {

    @Test
    public void drawShowsAnImageOfTheLogosSize() throws Exception {
        GooglePlayProgress progress = new GooglePlayProgress(PluginHost.start());
        assertNotEquals(0, progress.colorImage);
        assertNotEquals(0, progress.monoImage);
        progress.setPercent(0.5f);
        progress.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        Bitmap shown = ((BitmapDrawable) progress.getDrawable()).getBitmap();
        assertEquals(96, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }
}

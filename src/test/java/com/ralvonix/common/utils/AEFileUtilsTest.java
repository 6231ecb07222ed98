/*
 * Robolectric tests of AEFileUtils. Strings, bitmaps and views are written under the app's
 * document folder, read back and deleted. FormetFileSize is checked where its unit changes.
 */
package com.ralvonix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ralvonix.androidplugins.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AEFileUtilsTest {

    @Test
    public void stringsBitmapsAndViewsWriteReadAndDelete() throws Exception {
        Activity activity = PluginHost.start();
        // The /info/save folders did not exist yet, so the write makes them.
        assertTrue(AEFileUtils.writeStringToDocumentFile(activity, "/info/save/a.txt", "hello"));
        assertEquals("hello", AEFileUtils.readStringFromDocumentFile(activity, "/info/save/a.txt"));

        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertTrue(AEFileUtils.writeBitmapToDocumentFile(activity, "/info/save/b.png", bitmap, 100));
        // Read back with argument 1, the bitmap keeps its written width of 30.
        assertEquals(30, AEFileUtils.readBitmapFromDocumentFile(activity, "/info/save/b.png", 1).getWidth());

        View view = new View(activity);
        // A new View is not laid out, so its size is 0 and the write fails. After layout to 40x10
        // it writes and reads back 10 high.
        assertFalse(AEFileUtils.writeViewToDocumentFile(activity, "/info/save/v.jpg", view));
        view.layout(0, 0, 40, 10);
        assertTrue(AEFileUtils.writeViewToDocumentFile(activity, "/info/save/v.jpg", view));
        assertEquals(10, AEFileUtils.readBitmapFromDocumentFile(activity, "/info/save/v.jpg", 1).getHeight());

        assertTrue(AEFileUtils.deleteDocumentFile(activity, "/info/save/a.txt"));
        assertEquals("", AEFileUtils.readStringFromDocumentFile(activity, "/info/save/a.txt"));
        // This removes the whole save folder, so v.jpg goes too and then reads as null.
        assertTrue(AEFileUtils.deleteDocumentAllFile(activity, "/info/save/b.png"));
        assertFalse(new File(AEFileUtils.pathWithDocument(activity, "/info/"), "save").exists());
        assertNull(AEFileUtils.readBitmapFromDocumentFile(activity, "/info/save/v.jpg", 1));
    }

    @Test
    public void fileSizeTextAtTheUnitBoundaries() {
        // Each unit starts at the next power of 1024: 1023 stays B, 1024 gives 1.00K, 1024² gives
        // 1.00M and 1024³ gives 1.00G, always with two decimals.
        assertEquals("1023.00B", AEFileUtils.FormetFileSize(1023));
        assertEquals("1.00K", AEFileUtils.FormetFileSize(1024));
        assertEquals("1.00M", AEFileUtils.FormetFileSize(1048576));
        assertEquals("1.00G", AEFileUtils.FormetFileSize(1073741824));
    }
}

/*
 * Robolectric tests for VideoUtils and Wechat. writeExpansionFile builds the app's main expansion
 * zip, holding a stored video and a PNG thumbnail. The video test plays that entry through a
 * SurfaceView, survives losing and regaining the surface, replaces one video with another, reports
 * completion to Unity, and shows nothing once the file is gone. The share test checks the lines
 * logged under WXAPI for link and music shares.
 */
package com.ralvonix.androidplugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoAndShareTest {

    /**
     * Plain text, not media: the test only compares bytes, and playback uses durations registered
     * with ShadowMediaPlayer.
     */
    private static final byte[] VIDEO = "not really a video, but stored".getBytes();

    /** Writes the app's main expansion file, with a stored video and a deflated PNG thumbnail. */
    private static File writeExpansionFile(Activity activity) throws Exception {
        String pkg = activity.getPackageName();
        // Follows the expansion-file naming main.<version code>.<package>.obb under
        // Android/obb/<package>. The app's version code is 1.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        zip.putNextEntry(new ZipEntry("assets/thumb.png"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so it can be decoded. This entry is deflated, the default.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        zip.write(png.toByteArray());
        ZipEntry video = new ZipEntry("assets/intro.mp4");
        // A STORED entry needs its size and CRC-32 set before writing. Its bytes then lie
        // uncompressed in the zip, so a file descriptor can span exactly them.
        video.setMethod(ZipEntry.STORED);
        video.setSize(VIDEO.length);
        CRC32 crc = new CRC32();
        crc.update(VIDEO);
        video.setCrc(crc.getValue());
        zip.putNextEntry(video);
        zip.write(VIDEO);
        zip.close();
        return obb;
    }

    @Test
    public void videoFromTheExpansionFilePlaysOverUnityAndReportsCompletion() throws Exception {
        Activity activity = PluginHost.start();
        File obb = writeExpansionFile(activity);
        VideoUtils video = new VideoUtils();
        // Reached by reflection with setAccessible. Completion will go to Video.OnDone.
        Method callback = VideoUtils.class.getDeclaredMethod("_setCallbackGameObject", String.class, String.class);
        callback.setAccessible(true);
        callback.invoke(video, "Video", "OnDone");

        SurfaceView shown = playIntro(video);
        // The width is the size argument 320 passed to _initVideo.
        assertEquals(320, shown.getLayoutParams().width);
        // The descriptor spans exactly the stored entry: reading its length from its start gives
        // VIDEO byte for byte.
        byte[] stored = new byte[(int) video.afd.getLength()];
        new DataInputStream(video.afd.createInputStream()).readFully(stored);
        assertArrayEquals(VIDEO, stored);

        // the system takes the surface away (app in the background) and gives it back
        surfaceCallbacks(shown, false);
        // Playing while the surface is gone keeps the same SurfaceView. Playback resumes once
        // surfaceCreated arrives again.
        video._play();
        ShadowLooper.idleMainLooper();
        assertSame(shown, video.surfaceView);
        surfaceCallbacks(shown, true);
        ShadowLooper.idleMainLooper();
        assertTrue(video.mediaPlayer.isPlaying());

        // another video while one is shown takes its place
        assertNotSame(shown, playIntro(video));
        // The replaced view is taken off its parent.
        assertNull(shown.getParent());

        // Completion sends Video.OnDone to Unity and clears both the player and the view.
        Shadows.shadowOf(video.mediaPlayer).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        assertEquals("Video.OnDone()", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertNull(video.mediaPlayer);
        assertNull(video.surfaceView);

        obb.delete();
        // With the expansion file deleted, init finds no descriptor and play adds no surface.
        video._initVideo("missing.mp4", 0, 0, 320, 240);
        assertNull(video.afd);
        video._play();
        ShadowLooper.idleMainLooper();
        assertNull(video.surfaceView);
    }

    /** Inits the expansion file's video and plays it through a new surface, as the first _play does. */
    private static SurfaceView playIntro(VideoUtils video) throws Exception {
        // The jar path points into the app package, yet the descriptor comes from the expansion
        // file's assets/intro.mp4 entry, as the caller's byte check shows.
        video._initVideo("jar:file:/data/app/base.apk!/assets/intro.mp4", 10, 20, 320, 240);
        // Registers 1000 ms for the descriptor's exact range, so ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.afd.getFileDescriptor(),
                video.afd.getStartOffset(), video.afd.getLength()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        video._play();
        ShadowLooper.idleMainLooper();
        assertNotNull(video.surfaceView.getParent());
        // Play adds the view first. The player starts only once the surface is reported created.
        surfaceCallbacks(video.surfaceView, true);
        ShadowLooper.idleMainLooper();
        assertTrue(video.mediaPlayer.isPlaying());
        return video.surfaceView;
    }

    private static void surfaceCallbacks(SurfaceView view, boolean created) {
        // Delivers surfaceCreated or surfaceDestroyed to every callback on the view's holder, as
        // the system would.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadows.shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    @Test
    public void shareLinkAndMusicReachWeChatWithThumbnails() throws Exception {
        Activity activity = PluginHost.start();
        // Invalid data then decodes to null instead of a placeholder bitmap, so an unreadable
        // thumbnail really yields none.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File image = new File(activity.getCacheDir(), "thumb.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Without an app code, the share is refused.
        assertFalse(Wechat._shareLink("Title", "http://example.com/a", image.getPath(), "moments"));
        Wechat._setAppCode("wx0001");
        assertTrue(Wechat._shareLink("Title", "http://example.com/a", "jar:file:/data/app/base.apk!/assets/thumb.png", "session"));
        // The jar-path thumbnail is shared once before this file exists and once after, in the
        // music share, which must carry a nonzero thumb.
        writeExpansionFile(activity);
        assertTrue(Wechat._shareLink("Title", "http://example.com/a", image.getPath(), "moments"));
        assertTrue(Wechat._shareMusic("Song", "http://example.com/m", "http://example.com/m.mp3", "Desc",
                "jar:file:/data/app/base.apk!/assets/thumb.png", "session"));

        // Holds the logged shares in order. The checks need one ending thumb=0, a Title link share
        // with scene=1, and a Song music share with scene=0.
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("WXAPI");
        assertTrue(sent.get(0).msg.endsWith(" thumb=0"));
        assertTrue(sent.get(1).msg.matches("app=wx0001 transaction=webpage\\d+ scene=1 title=Title description=null"
                + " url=http://example.com/a thumb=[1-9]\\d*"));
        assertTrue(sent.get(2).msg.matches("app=wx0001 transaction=music\\d+ scene=0 title=Song description=Desc"
                + " url=http://example.com/m data=http://example.com/m.mp3 thumb=[1-9]\\d*"));
    }
}

/*
 * Robolectric tests for AudioUtils playback and length, RecordUtils recording into an MP3 file,
 * and the record-permission callback. Durations come from media info registered with
 * ShadowMediaPlayer. Calls to Unity show up as log lines under the tag Unity, in the form
 * Object.Method(argument).
 */
package com.ralvonix.androidplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void playPauseResumeCompleteAndLength() throws Exception {
        Activity activity = PluginHost.start();
        File first = File.createTempFile("first", ".mp3", activity.getCacheDir());
        File second = File.createTempFile("second", ".mp3", activity.getCacheDir());
        // Registers 2500 ms and 4000 ms for the two files. Lengths come back in seconds, as 2.5
        // and 4.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        AudioUtils audio = new AudioUtils();
        assertEquals(2.5f, audio._playAudio(first.getPath(), "Sound", "OnEnd"), 0);
        audio._pauseAudio();
        // After a pause, playing another path still returns 2.5, the length of the paused first
        // file, not 4.
        assertEquals(2.5f, audio._playAudio(second.getPath(), "Sound", "OnEnd"), 0);
        // Three seconds of looper time pass the end of the 2.5 s track, which sends Sound.OnEnd to
        // Unity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Sound.OnEnd()", ShadowLog.getLogsForTag("Unity").get(0).msg);
        // With the first track done, the second path plays and reports its own 4 s. Null object
        // and method names are accepted.
        assertEquals(4f, audio._playAudio(second.getPath(), null, null), 0);
        audio._stopAudio();

        // A path with no file and a file whose source throws IOException both give 0. The same
        // AudioUtils still plays a good file afterwards.
        assertEquals(0f, new AudioUtils()._playAudio(new File(activity.getCacheDir(), "none.mp3").getPath(), null, null), 0);
        File broken = File.createTempFile("broken", ".mp3", activity.getCacheDir());
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        assertEquals(0f, audio._playAudio(broken.getPath(), null, null), 0);
        assertEquals(2.5f, audio._playAudio(first.getPath(), null, null), 0);

        final MediaPlayer[] measuring = {null};
        // Keeps the last MediaPlayer created, which is the one _getAudioLength builds. The test
        // then checks that it ends in state END.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                measuring[0] = player;
            }
        });
        assertEquals(2.5f, AudioUtils._getAudioLength(first.getPath()), 0);
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(measuring[0]).getState());
    }

    @Test
    public void recordsAToneToAnMp3File() throws Exception {
        Activity activity = PluginHost.start();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t = 0;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, t++) {
                    // Sine samples with amplitude 20000, at 440 cycles per 44100 samples. t
                    // carries over between reads, so the wave is continuous.
                    audioData[offsetInShorts + i] = (short) (20000 * Math.sin(2 * Math.PI * 440 * t / 44100.0));
                }
                try {
                    // Sleeps as long as the samples last at 44100 per second. For example, 4410
                    // shorts sleep 100 ms, so recording time grows at real speed.
                    Thread.sleep(sizeInShorts * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        String path = new File(activity.getCacheDir(), "voice/rec.mp3").getPath();
        RecordUtils record = new RecordUtils();
        File notADirectory = File.createTempFile("plain", ".txt", activity.getCacheDir());
        // A path below a plain file cannot hold the recording, so init fails. The next init writes
        // into voice/ under the cache folder.
        assertFalse(record._initRecord(notADirectory.getPath() + "/rec.mp3"));
        assertTrue(record._initRecord(path));
        record._startRecord();
        assertTrue(record._getIsRecording());
        Thread.sleep(500);
        assertTrue(record._getRecordVolume() > 0);
        assertTrue(record._getRecordTime() > 0);
        record._stopRecord();
        assertFalse(record._getIsRecording());

        byte[] head = new byte[3];
        FileInputStream in = new FileInputStream(path);
        in.read(head);
        in.close();
        // An MP3 starts with an ID3 tag or with a frame sync, whose first 11 bits are set: 0xFF,
        // then a byte with its top three bits set.
        assertTrue(new String(head, "ISO-8859-1").equals("ID3") || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0));
    }

    @Test
    public void deniedRecordPermissionIsSentToUnity() throws Exception {
        Activity activity = PluginHost.start();
        RecordUtils._requestRecordPermission("Mic", "OnDenied");
        // While RECORD_AUDIO is among the package's requested permissions, the request sends
        // nothing to Unity.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        PackageInfo info = Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        List<String> requested = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
        // Once it is removed from that list, the same request ends in Mic.OnDenied.
        requested.remove(Manifest.permission.RECORD_AUDIO);
        info.requestedPermissions = requested.toArray(new String[0]);
        RecordUtils._requestRecordPermission("Mic", "OnDenied");
        assertEquals("Mic.OnDenied()", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}

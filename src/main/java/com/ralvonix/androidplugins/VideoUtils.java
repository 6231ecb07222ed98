/*
 * Plays a video file from the app's assets, or from the APK expansion file, in a SurfaceView laid
 * over the Unity activity, and tells a Unity GameObject when playback ends. _initVideo resolves
 * the file into afd and stores the on-screen rectangle. _play posts _init to the UI thread, which
 * adds the view, and the surface callback then builds and prepares the MediaPlayer. On completion,
 * or through _stop, _removeVideo releases the player and removes the view. The fields mediaPlayer,
 * surfaceView and afd are shared by the public methods and the surface and player callbacks.
 */
package com.ralvonix.androidplugins;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class VideoUtils implements MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Taken from Unity when the object is constructed; it supplies the assets, the content view
     * and the UI thread.
     */
    final Activity baseActivity = UnityPlayer.currentActivity;

    String mediaName = null;
    MediaPlayer mediaPlayer;
    SurfaceView surfaceView;

    /**
     * Descriptor of the chosen video, set by _initVideo; while it is null, _play returns without
     * doing anything.
     */
    AssetFileDescriptor afd;

    /**
     * Placement in pixels: x and y become the left and top margins of the view, and width and
     * height its layout size.
     */
    int x;
    int y;
    int width;
    int height;

    /**
     * Unity target and method name for the completion message; onCompletion sends only when
     * gameObject is set.
     */
    String gameObject;
    String completedCallback;

    public void _initVideo(String _mediaName, int _x, int _y, int _width, int _height) {
        int index = _mediaName.indexOf("!/assets/");
        if (index >= 0) {
            _mediaName = _mediaName.substring(index + 9);
        }


        x = _x;
        y = _y;
        width = _width;
        height = _height;

        mediaName = _mediaName;

        // Any video already on screen is torn down first, so a new init replaces it rather than
        // stacking a second view.
        if (surfaceView != null) _removeVideo();
        try {
            Log.d("AFD", "AFD is ready init");
            // Cleared so that a failed openFd leaves null and triggers the fallback, instead of
            // keeping the previous file's descriptor.
            afd = null;
            afd = baseActivity.getAssets().openFd(mediaName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (afd == null) {
            // fall back to the APK expansion file
            try {
                // Looks up the main expansion file for the app's current version code, with patch
                // version 0; entries inside it carry an "assets/" prefix.
                ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(baseActivity.getApplicationContext(), AppUtils._getVersionCode(), 0);
                Log.d("expansionFile", "expansionFile is  " + (expansionFile == null));
                Log.d("videoName", "videoName is " + mediaName);
                if (expansionFile != null) afd = expansionFile.getAssetFileDescriptor("assets/" + mediaName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing file is only printed; afd stays null, so later _play calls do nothing.
        if (afd == null) System.out.println("file is not exist");
    }

    /**
     * Stores the arguments later passed to UnitySendMessage in onCompletion.
     */
    private void _setCallbackGameObject(String _gameObject, String _completed) {
        gameObject = _gameObject;
        completedCallback = _completed;
    }

    /**
     * Runs on the UI thread through runnable and only creates the view when none exists. The
     * player is not built here but in surfaceCreated, once the surface is ready.
     */
    private void _init() {
        if (surfaceView == null) {
            surfaceView = new SurfaceView(baseActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.setMargins(x, y, 0, 0);
            surfaceView.setZOrderMediaOverlay(true);   //在sf上显示view，保证了 UNITY界面可以正常渲染
            baseActivity.addContentView(surfaceView, params);
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(new SurfaceHolder.Callback() {

                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        // An existing player is reused; otherwise a new one is created.
                        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            // The start offset and length select the video's slice, because the
                            // descriptor points into the APK or into the expansion zip.
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // prepare is synchronous, but onPrepared comes later through the
                            // player's event handler, once the listener below is set.
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.setDisplay(holder);
                        mediaPlayer.setOnVideoSizeChangedListener(VideoUtils.this);
                        mediaPlayer.setOnPreparedListener(VideoUtils.this);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setOnCompletionListener(VideoUtils.this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                // The surface can be destroyed by the system, so the player is released here too;
                // the view stays, and surfaceCreated builds the player again when the surface is back.
                public void surfaceDestroyed(SurfaceHolder holder) {
                    //remove media   +  free resource
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    Log.e("surface view", "surfaceDestroyed");
                }
            });
        }
    }

    /**
     * When no view or player exists, this call only schedules the surface, and playback later
     * starts from onPrepared. When a player exists, for example after _pause, start resumes it.
     */
    public void _play() {
        Log.e("_play", "mediaPlayer is exist " + (mediaPlayer != null));
        Log.e("_play", "surfaceView is exist " + (surfaceView != null));
        if (mediaName == null || afd == null) return;
        // If surfaceDestroyed released the player but the view remains, neither branch creates or
        // starts anything until surfaceCreated runs again.
        if (mediaPlayer == null && surfaceView == null) {
            // create the surface on the UI thread
            baseActivity.runOnUiThread(runnable);
        }
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void _pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    /**
     * Any exception raised during removal is swallowed, so stopping never propagates an error to
     * the caller.
     */
    public void _stop() {
        try {
            _removeVideo();
        } catch (Exception e) {
        }
    }

    public void _removeVideo() {
        Log.e("_removeVideo", "mediaPlayer is exist " + (mediaPlayer != null));
        if (mediaPlayer != null) {
            // Playback is stopped before release when it is running; the player is then dropped so
            // that later _pause and _play calls see null.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Log.e("_removeVideo", "surfaceView is exist " + (surfaceView != null));
        if (surfaceView != null) {
            // The view is removed on the UI thread, but surfaceView is cleared at once, so a _play
            // right after this builds a new surface.
            final SurfaceView removed = surfaceView;
            surfaceView = null;
            baseActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The parent is looked up at run time, from the view that was captured before
                    // the field was cleared.
                    ViewGroup parent = (ViewGroup) removed.getParent();
                    parent.removeView(removed);
                }
            });
        }
        Log.e("_removeVideo", "surfaceView is exist " + (surfaceView != null));
    }

    /**
     * Starts playback as soon as the player reports it is prepared.
     */
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    /**
     * Wraps _init so that _play can post it with runOnUiThread.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            _init();
        }
    };

    public void onVideoSizeChanged(MediaPlayer player, int videoWidth, int videoHeight) {
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        try {
            // Unity is notified before the player and view are torn down. With no gameObject set,
            // only the teardown runs, and the message carries an empty string.
            if (gameObject != null) UnityPlayer.UnitySendMessage(gameObject, completedCallback, "");
            _removeVideo();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}

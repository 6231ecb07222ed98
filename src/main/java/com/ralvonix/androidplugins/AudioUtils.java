/*
 * Plays one local audio file at a time through the single MediaPlayer in mPlayer, and measures
 * file lengths. _playAudio creates and starts a player when none exists, or resumes the existing
 * one, and returns the duration in seconds. When playback completes, Unity is notified and
 * _stopAudio releases the player. _pauseAudio keeps the player so a later _playAudio resumes it;
 * _stopAudio discards it so the next call starts fresh. _getAudioLength uses a throwaway player
 * and leaves mPlayer alone.
 */
package com.ralvonix.androidplugins;

import android.media.MediaPlayer;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

public class AudioUtils {

    /**
     * Null means no track is loaded; non-null means a track is playing or paused.
     */
    private MediaPlayer mPlayer = null;

    public boolean _audioExistsAtPath(String path) {
        File dir = new File(path);
        return dir.exists();
    }

    public float _playAudio(String filePath, final String receiveObj, final String receiveFunction) {
        float duration = 0.0f;
        if (mPlayer == null) {
            // If the file is missing, mPlayer stays null and the method returns 0.
            if (_audioExistsAtPath(filePath)) {
                System.out.println("_playAudio");
                mPlayer = new MediaPlayer();
                try {
                    mPlayer.setDataSource(filePath);
                    mPlayer.prepare();
                    mPlayer.start();
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // receiveFunction is used only when receiveObj is non-null. The empty
                            // message carries no data.
                            if (receiveObj != null) {
                                UnityPlayer.UnitySendMessage(receiveObj, receiveFunction, "");
                            }
                            _stopAudio();
                        }
                    });
                    //获取音频时长，单位为秒
                    duration = mPlayer.getDuration()/1000.0f;
                } catch (IOException e) {
                    // On failure the half-built player is released and cleared, so the next call
                    // can try again; duration stays 0.
                    mPlayer.release();
                    mPlayer = null;
                }
            }
        } else {
            // When a player already exists, filePath is ignored and the loaded track resumes.
            mPlayer.start();
            duration = mPlayer.getDuration()/1000.0f;
        }
        return duration;
    }

    public void _stopAudio() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void _pauseAudio(){
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    /**
     * A 2500 ms clip returns 2.5f. If setDataSource or prepare throws IOException, the method
     * returns 0. The player is released either way.
     */
    public static float _getAudioLength(String filePath) {
        MediaPlayer player = new MediaPlayer();
        float duration = 0.0f;
        try {
            //设置播放的音频文件
            player.setDataSource(filePath);

            //准备播放
            player.prepare();
            //获取音频时长，单位为秒
            duration = player.getDuration()/1000.0f;
            player.stop();
        }
        catch (IOException e) {
        }
        player.release();
        return duration;
    }
}

/*
 * Records microphone audio to an MP3 file for Unity, using one Mp3Recorder per instance. The
 * expected order is _initRecord with a target path, then _startRecord, then polling
 * _getIsRecording, _getRecordVolume and _getRecordTime, then _stopRecord. The volume, time and
 * stop calls check the recorder's recording flag and only log when it is not set.
 * _requestRecordPermission is a static check of RECORD_AUDIO; it notifies Unity but never asks the
 * user.
 */
package com.ralvonix.androidplugins;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.buihha.audiorecorder.Mp3Recorder;
import com.ralvonix.common.utils.AEFileUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

public class RecordUtils {

    /**
     * Created with the instance and never reassigned, so every call on this object shares the same
     * recorder state.
     */
    final Mp3Recorder recorder = new Mp3Recorder();

    /**
     * Sends callBackMethod an empty message only when the permission is not granted. When it is
     * granted nothing is sent, so getting no callback means granted.
     */
    public static void _requestRecordPermission(String callbackGameObjectName, String callBackMethod) {
        Activity activity = UnityPlayer.currentActivity;
        String permName = Manifest.permission.RECORD_AUDIO;
        String pkgName = activity.getPackageName();
        int result = activity.getPackageManager().checkPermission(permName, pkgName);
        if (result == PackageManager.PERMISSION_GRANTED){
            Log.e("Permission", "true");
        }else {
            Log.e("Permission", "false");
            UnityPlayer.UnitySendMessage(callbackGameObjectName, callBackMethod, "");
        }
    }

    /**
     * Splits recordPath into a directory and a file name. It deletes any existing file at that
     * path so recording starts from nothing. It returns true only if initAudioRecorder does not
     * throw. For example, /sdcard/a/b.mp3 gives the name b.mp3, and the directory comes from
     * AEFileUtils.getFilePath.
     */
    public boolean _initRecord(String recordPath) {

        boolean isOK = false;
        if (recorder != null) {
            String path = getFilePath(recordPath);
            String name = getFileName(recordPath);
            File file = new File(recordPath);
            if (file.exists()) {
                file.delete();
            }
            try {
                recorder.initAudioRecorder(path, name);
                isOK = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isOK;
    }

    public void _startRecord() {
        if (recorder == null) {
            Log.e("Record Utils", "recorder is not initialization");
        } else {
            try {
                recorder.startRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean _getIsRecording() {
        boolean isOK = false;
        if (recorder == null) {
            Log.e("Record Utils", "judge that recorder is recording.");
        } else {
            isOK = recorder.getIsRecording();
        }
        return isOK;
    }

    public float _getRecordVolume(){
        float result = 0.0f;
        if(recorder == null) {
            Log.e("Record Utils", "recorder is not initialization");
        } else {
            if(!recorder.getIsRecording()){
                Log.e("Record Utils", "recroder is not recording.");
            } else {

                try {
                    // Maps the raw volume into 0..1: 0.2 maps to 0, and about 0.34 reaches 1, with
                    // values outside that range clamped. For example, 0.27 gives 0.07 × 7.15 ≈
                    // 0.50.
                    result = (recorder.getVolume() - 0.2f)*7.15f;
                    if(result < 0.0f) {
                        result = 0.0f;
                    } else if(result > 1.0f) {
                        result = 1.0f;
                    }
                }catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public float _getRecordTime() {
        float result = 0;
        if(recorder == null) {
            Log.e("Record Utils", "recorder is not initialization");
        } else {
            if(!recorder.getIsRecording()){
                    Log.e("Record Utils", "recroder is not recording.");
                } else {
                    // Reached only while recording; otherwise the result stays 0.
                    result = recorder.getTime();
            }
        }
        return result;
    }

    public void _stopRecord() {

        if (recorder == null) {
            Log.e("Record Utils", "recorder is not initialization");
        } else {
            // Stopping when not recording only logs, so repeated stop calls just write another log
            // line.
            if(!recorder.getIsRecording()){
                Log.e("Record Utils", "recroder is not recording.");
            } else {
                try {
                    recorder.stopRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Takes everything after the last '/'. With no slash, lastIndexOf gives -1 and the whole
     * string comes back, so a/b.mp3 gives b.mp3 and b.mp3 stays b.mp3.
     */
    private static String getFileName(String fpath) {
        int lastIndexStart = fpath.lastIndexOf("/");
        return fpath.substring(lastIndexStart + 1, fpath.length());
    }

    private static String getFilePath(String fpath) {
        return AEFileUtils.getFilePath(fpath);
    }
}

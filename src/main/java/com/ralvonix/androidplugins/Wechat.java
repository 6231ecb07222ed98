/*
 * Shares web links and music to the messaging app through a single static IWXAPI client, which
 * _setAppCode creates. Until that call, both share methods send nothing and return false. Each
 * share builds a media message, attaches an optional thumbnail loaded from a file path, the app's
 * assets or the expansion file, picks the timeline or session scene, and hands the request to
 * sendReq. A true result only means the client existed when the request was sent.
 */
package com.ralvonix.androidplugins;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;

public class Wechat {

    /**
     * Shared by all calls; it is created once and never replaced.
     */
    private static IWXAPI api = null;

    /**
     * 是否已创建微信API，如果先调用了_setAppCode就会返回true
     */
    public static boolean _isWXAppInstalled() {
        return api != null;
    }

    /**
     * Later calls, even with a different code, keep the first client.
     */
    public static void _setAppCode(String wechatAppCode) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, wechatAppCode, false);
        }
    }

    /**
     * 分享链接至朋友或朋友圈
     *
     * @param title      链接的标题
     * @param webpageUrl 要分享的链接地址
     * @param filepath   缩略图的图片地址
     * @param scene      自定义消息类型，默认session表示朋友，传入moments是表示朋友圈
     */
    public static boolean _shareLink(String title, String webpageUrl, String filepath, String scene) {
        boolean result = false;
        if (api != null) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;


            boolean isAssetsPath = false;
            // Asset URLs lose everything up to and including "!/assets/" (9 characters) and are
            // loaded from assets, while any other path is decoded from the file system. filepath
            // must not be null.
            int index = filepath.indexOf("!/assets/");
            if (index >= 0) {
                filepath = filepath.substring(index + 9);
                isAssetsPath = true;
            }

            Bitmap bmp = null;
            if (isAssetsPath)
                bmp = getBitmapFromAsset(filepath);
            else
                bmp = BitmapFactory.decodeFile(filepath);

            // The thumbnail is optional; when decoding fails, the message is sent without one.
            if (bmp != null) msg.thumbData = Util.bmpToByteArray(bmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // "moments" selects the timeline, and any other value, including an empty one, selects
            // a session with a friend. scene must not be null.
            req.scene = scene.equals("moments") ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            result = true;
        }
        return result;
    }

    public static boolean _shareMusic(String musicTitle, String webpageUrl, String mp3DataFilePath, String description, String filepath, String scene) {
        boolean result = false;
        if (api != null) {
            WXMusicObject music = new WXMusicObject();
            // The link goes into musicUrl and the mp3 path into musicDataUrl; both are passed
            // through unchecked.
            music.musicUrl = webpageUrl;
            music.musicDataUrl = mp3DataFilePath;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = musicTitle;
            msg.description = description;

            boolean isAssetsPath = false;
            int index = filepath.indexOf("!/assets/");
            if (index >= 0) {
                filepath = filepath.substring(index + 9);
                isAssetsPath = true;
            }

            Bitmap bmp = null;
            if (isAssetsPath)
                bmp = getBitmapFromAsset(filepath);
            else
                bmp = BitmapFactory.decodeFile(filepath);

            if (bmp != null) msg.thumbData = Util.bmpToByteArray(bmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = scene.equals("moments") ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            result = true;
        }
        return result;
    }

    private static String buildTransaction(final String type) {
        // Tags a request with its type and the current time in milliseconds, for example
        // "webpage12345"; with no type, only the time is used.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Tries the app's assets first and then the expansion file under an "assets/" prefix. It
     * returns null when both fail, and read errors are swallowed.
     */
    public static Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        if (bitmap == null) {
            // fall back to the APK expansion file
            try {
                ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(UnityPlayer.currentActivity.getApplicationContext(), AppUtils._getVersionCode(), 0);
                Log.e("Wechat", "Wechat  filepath is " + strName);
                InputStream is = (expansionFile == null) ? null : expansionFile.getInputStream("assets/" + strName);
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                // ARGB_8888 is requested only for the expansion-file decode; the asset decode uses
                // the default options.
                bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is, null, bfo);
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        Log.e("Wechat", "Bitmap is " + ((bitmap == null) ? "null" : "not null"));
        return bitmap;
    }

}

/*
 * Stand-in for the WeChat SDK and app (not served). The API it makes hands nothing on: sendReq
 * logs what it got and returns true.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

    /**
     * Context and checkSignature go unused here, while the SDK's factory uses both.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                WXMediaMessage message = req.message;
                String url = null;
                if (message.mediaObject instanceof WXWebpageObject) {
                    url = ((WXWebpageObject) message.mediaObject).webpageUrl;
                } else if (message.mediaObject instanceof WXMusicObject) {
                    url = ((WXMusicObject) message.mediaObject).musicUrl + " data=" + ((WXMusicObject) message.mediaObject).musicDataUrl;
                }
                Log.i("WXAPI", "app=" + appId + " transaction=" + req.transaction + " scene=" + req.scene
                        + " title=" + message.title + " description=" + message.description
                        + " url=" + url + " thumb=" + (message.thumbData == null ? 0 : message.thumbData.length));
                return true;
            }
        };
    }
}

/*
 * Stand-in for the WeChat SDK (not served): the API that hands a request to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The WeChat SDK's interface has more methods than this stub, which declares only sendReq.
 */
public interface IWXAPI {

    boolean sendReq(SendMessageToWX.Req req);
}

/*
 * Sends a share request to WeChat through its open SDK, either to a chat session or to the
 * timeline. It registers the app id, then builds an image message or a webpage message from the
 * builder. It adds the title, the description and a thumbnail from BaseShare.getThumbData. The
 * return value is the SDK's result for sending the request.
 */
package com.albera.bitmarket.share;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享到微信
 */
public class WeChatShare extends BaseShare {
    private ShareDispatcher.ShareBuilder view;
    private final String appId = "YOUR_WECHAT_APP_ID";
    public WeChatShare(ShareDispatcher.ShareBuilder view) {
        this.view = view;
    }


    /**
     * Makes a transaction tag from the prefix and the current milliseconds, so prefix bm at time
     * 12345 gives bm12345. A null prefix yields just the digits.
     */
    private static String withTimestamp(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return prefix + System.currentTimeMillis();
        }
    }

    private WXMediaMessage buildImageMessage() {
        WXImageObject imgObj = new WXImageObject(view.getImage());

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        return msg;
    }

    private WXMediaMessage buildWebpageMessage() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = view.getUrl();
        // The description goes into extInfo as well as into the message description set later.
        webpage.extInfo = view.getDescription();
        return new WXMediaMessage(webpage);
    }

    public boolean share(boolean toSession) {
        IWXAPI api = WXAPIFactory.createWXAPI(view.activity.get(), appId);
        // The API object is created and registered again on every share call.
        api.registerApp(appId);
        WXMediaMessage msg;
        if (view.isWithImage()) {
            msg = buildImageMessage();
        } else {
            msg = buildWebpageMessage();
        }
        // Title, description and thumbnail are set after either message is built, so both kinds
        // carry them.
        msg.title = view.getTitle();
        msg.description = view.getDescription();
        msg.thumbData = getThumbData(view.activity.get());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = withTimestamp("bm");
        req.message = msg;
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // The result tells whether the SDK dispatched the request, not whether the user completed
        // the share.
        return api.sendReq(req);
    }

}

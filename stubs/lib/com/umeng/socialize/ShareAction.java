/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction (not served). share() hands
 * the text and media on to the WeChat open SDK stand-in as a SendMessageToWX request (WEIXIN to a
 * chat, WEIXIN_CIRCLE to Moments) and tells the callback onStart, then onResult when WeChat took
 * it (onError when it did not), on the main looper.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        if (callback != null) {
            callback.onStart(target);
        }
        WXMediaMessage message = new WXMediaMessage();
        message.description = text;
        if (web != null) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = web.toUrl();
            message.mediaObject = page;
            message.title = web.getTitle();
            message.description = web.getDescription();
            message.thumbData = web.getThumb() == null ? null : web.getThumb().toBytes();
        } else if (image != null) {
            message.mediaObject = new WXImageObject(image.toBytes());
            message.thumbData = image.getThumb() == null ? null : image.getThumb().toBytes();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "umeng" + System.currentTimeMillis();
        req.message = message;
        req.scene = target == SHARE_MEDIA.WEIXIN_CIRCLE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PlatformConfig.weixinAppId);
        final boolean sent = api != null && api.sendReq(req);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (sent) {
                    callback.onResult(target);
                } else {
                    callback.onError(target, new IllegalStateException("WeChat did not take the share"));
                }
            }
        });
    }
}

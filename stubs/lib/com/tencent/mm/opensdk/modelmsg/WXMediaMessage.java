/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.WXMediaMessage (a plain
 * stand-in: no WeChat app here): a shared message (title, description, thumbnail, media object).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** What a message carries: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

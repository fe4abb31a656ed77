/*
 * Stand-in for the Aliyun player SDK's com.aliyun.player.source.VidSts (not served): a media id
 * (vid) with the access credentials the app got from its server. The media downloader stand-in
 * reads the vid.
 */
package com.aliyun.player.source;

public class VidSts {
    private String vid;
    /**
     * Stored but never read here, while the SDK's player uses these credentials to fetch the
     * media.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String region;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}

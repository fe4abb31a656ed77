// Stand-in for ZXingLite 1.x's CaptureHelper (com.king.zxing): the scan settings of a
// CaptureActivity. This host has no camera, so it only keeps them; no scan is ever made.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;
import com.king.zxing.camera.FrontLightMode;

import java.util.Collection;

public class CaptureHelper {

    private boolean playBeep;
    private boolean vibrate;
    private boolean supportVerticalCode;
    private Collection<BarcodeFormat> decodeFormats;
    private FrontLightMode frontLightMode;
    /**
     * Both start at 0 here, where ZXingLite's helper starts from its ambient light manager's
     * thresholds.
     */
    private float tooDarkLux;
    private float brightEnoughLux;
    private boolean continuousScan;
    private boolean supportLuminanceInvert;

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        this.supportVerticalCode = supportVerticalCode;
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode frontLightMode) {
        this.frontLightMode = frontLightMode;
        return this;
    }

    public CaptureHelper tooDarkLux(float tooDarkLux) {
        this.tooDarkLux = tooDarkLux;
        return this;
    }

    public CaptureHelper brightEnoughLux(float brightEnoughLux) {
        this.brightEnoughLux = brightEnoughLux;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        this.supportLuminanceInvert = supportLuminanceInvert;
        return this;
    }
}

// Stand-in for ZXingLite 1.x's FrontLightMode (com.king.zxing.camera): the torch setting a
// CaptureHelper is given. There is no camera here, so nothing switches a torch.
package com.king.zxing.camera;

/**
 * ZXingLite also has ON and OFF.
 */
public enum FrontLightMode {
    /** On when the light is too dark, off when it is bright enough. */
    AUTO
}

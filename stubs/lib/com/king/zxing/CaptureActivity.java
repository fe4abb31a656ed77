// Stand-in for ZXingLite 1.x's CaptureActivity (com.king.zxing): the scan screen shows the
// subclass's layout and offers its CaptureHelper. No camera preview runs here (there is no
// camera); a picture's code is read with util.CodeUtils.
package com.king.zxing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CaptureActivity extends AppCompatActivity {

    private CaptureHelper captureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Unlike ZXingLite, the helper gets no preview surface and never starts.
        captureHelper = new CaptureHelper();
    }

    public abstract int getLayoutId();

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }
}

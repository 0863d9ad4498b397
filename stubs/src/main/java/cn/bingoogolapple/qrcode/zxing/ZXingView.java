/*
 * Stand-in of BGAQRCode's ZXingView (the library is not served by the registry; a camera is a device): the
 * QRCodeView that layouts name, written from the app's callers. See QRCodeView: a plain stand-in whose
 * deliverScanResult(text) stands for the camera reading a code.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

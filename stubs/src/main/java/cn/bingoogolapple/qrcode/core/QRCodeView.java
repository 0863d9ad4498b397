/*
 * Stand-in of BGAQRCode's QRCodeView, the camera scan view (the library is not served by the registry; a camera is
 * a device): a plain stand-in written from the app's callers. It opens no camera: startCamera/stopCamera,
 * startSpotAndShowRect/stopSpot and onDestroy are accepted and tracked, and the view shows a dark preview area with
 * the scan frame while spotting. deliverScanResult(text) stands for the camera reading a code: while spotting it
 * hands the text to the Delegate's onScanQRCodeSuccess.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QRCodeView extends FrameLayout {
    private Delegate mDelegate;
    private boolean mCameraOpen;
    private boolean mSpotting;
    private final Paint mFramePaint = new Paint();

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setWillNotDraw(false);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the (stand-in) back camera preview; nothing is recognised until spotting starts. */
    public void startCamera() {
        mCameraOpen = true;
    }

    /** Closes the preview and stops recognising. */
    public void stopCamera() {
        mSpotting = false;
        mCameraOpen = false;
        invalidate();
    }

    /** Shows the scan frame and starts recognising. */
    public void startSpotAndShowRect() {
        if (!mCameraOpen) {
            startCamera();
        }
        mSpotting = true;
        invalidate();
    }

    public void stopSpot() {
        mSpotting = false;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * What the camera would read: while spotting, the text goes to the Delegate's onScanQRCodeSuccess (on the
     * caller's thread). Returns whether it was delivered.
     */
    public boolean deliverScanResult(String result) {
        if (!mSpotting || mDelegate == null) {
            return false;
        }
        mDelegate.onScanQRCodeSuccess(result);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSpotting) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mFramePaint);
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}

/*
 * Runs a QR scanning screen. The view in the layout reports to this activity as its delegate, and
 * the camera runs with recognition on between onStart and onStop. The first decoded string goes
 * back to the caller under the key "qrCode" with result code 1002, and the activity then closes.
 * If the camera cannot open, a toast is shown and the activity finishes with result code 9999 half
 * a second later.
 */
package com.wt.meihekou.ui.act.supplier

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_scan.*

/**
 * 扫一扫
 */
class ScanAct : ProAct(), QRCodeView.Delegate {
    override fun getLayoutId(): Int {
        return R.layout.act_scan
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
        // Without this delegate, scan results and camera errors never reach the callbacks below.
        zXingView.setDelegate(this)
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    /*
    摄像头亮度
    */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    /*
   二维码扫描结果
    */
    override fun onScanQRCodeSuccess(result: String) {
        HHLog.e("扫描结果，result：$result")
        val bundle = Bundle()
        bundle.putString("qrCode", result)
        // intent.putExtras returns the launching intent itself, so any extras it already carried
        // go back to the caller along with qrCode.
        val intent = intent.putExtras(bundle)
        setResult(1002, intent)
        zXingView.stopSpot()
        finish()
    }

    override fun onScanQRCodeOpenCameraError() {
        showToast("相机打开出错！")
        // The result is set and the activity closed 500 ms after the toast is requested, not at
        // once.
        Handler().postDelayed({
            setResult(9999)
            finish()
        }, 500)
    }

    override fun onStart() {
        super.onStart()
        zXingView.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        zXingView.startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    override fun onStop() {
        zXingView.stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        zXingView.onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }

}

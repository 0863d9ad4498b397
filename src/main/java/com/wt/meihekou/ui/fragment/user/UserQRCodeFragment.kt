/*
 * Shows a QR code encoding a JSON object with the user id and the current time in milliseconds,
 * and lets the user regenerate it behind a five-step cooldown. Encoding happens on a worker
 * thread, and the bitmap reaches the image view through a Handler message. The refresh button
 * starts a TimingThread whose listener callback, onLoading, counts countTime down and re-enables
 * the button at zero. countTime and mTiming are shared by the click listener, the timer callback
 * and onDestroy.
 */
package com.wt.meihekou.ui.fragment.user

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import cn.bingoogolapple.photopicker.widget.BGAImageView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.user.UserAct
import org.json.JSONObject

class UserQRCodeFragment: ProFragment(), TimingThread.ITimingThreadListener {

    override fun initView() {
        hideToolbar()
        requireView().findViewById<LinearLayout>(R.id.title_bar).setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10F))
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_qrcode
    }

    override fun initListener() {
        requireView().findViewById<BGAImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                (context as UserAct).finish()
            }
        })
        requireView().findViewById<MediumTextView>(R.id.btn_refresh).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Built on the first click only, with a 1000 ms delay and this fragment as
                // listener, then reused for later clicks.
                if(mTiming == null){
                    mTiming = TimingThread()
                    mTiming?.setThreadDelayMillis(1000)
                    mTiming?.setLoadListener(this@UserQRCodeFragment)
                }
                // The button is greyed out and disabled at once, showing countTime (5 on a fresh
                // cycle) before any tick arrives.
                requireView().findViewById<MediumTextView>(R.id.btn_refresh).text = "请" + countTime + "秒后再次刷新"
                requireView().findViewById<MediumTextView>(R.id.btn_refresh).isClickable = false
                requireView().findViewById<MediumTextView>(R.id.btn_refresh).setBackgroundResource(R.drawable.base_circle_gray)
                mTiming?.stopThread()
                mTiming?.startThread()
                onCreateQRCodeAction()
            }
        })
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        onCreateQRCodeAction()
    }

    /**
     * The millisecond timestamp in "code" makes each payload differ, even for the same uid.
     */
    private fun getCodeUrl(): String {
        val jsonObject = JSONObject()
        jsonObject.put("uid", uId)
        jsonObject.put("code", System.currentTimeMillis().toString())
        return jsonObject.toString()
    }

    private fun onCreateQRCodeAction() {
        // Encoding runs on a new thread, and the bitmap goes back through handler as what = 1
        // because views must be updated on the UI thread.
        val task = Thread {
            BitmapFactory.decodeResource(context!!.resources, R.mipmap.logo)
            // The size is 223 dp converted to pixels, and the code is drawn in black with null as
            // the last argument.
            val qrBitmap = QRCodeEncoder.syncEncodeQRCode(getCodeUrl(), BGAQRCodeUtil.dp2px(context, 223F), Color.parseColor("#000000"), null)
            val message = Message()
            message.what = 1
            message.obj = qrBitmap
            handler.sendMessage(message)
        }
        task.start()
    }

    /**
     * Built with the no-argument constructor during fragment construction, so it handles messages
     * on that thread's Looper; view?. turns a late message into a no-op once the view is gone.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")

    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                val bitmap: Bitmap = msg.obj as Bitmap
                view?.findViewById<BGAImageView>(R.id.img_qrcode)?.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Steps left in the refresh cooldown; it is reset to 5 when the countdown ends and in
     * onDestroy.
     */
    var countTime = 5

    /**
     * The value is decremented before it is shown, so from 5 the label reads 4, 3, 2, 1; at 0 it
     * resets to 5, restores the button and stops the timer instead of showing 0.
     */
    override fun onLoading() {
        countTime--
        requireView().findViewById<MediumTextView>(R.id.btn_refresh).text = "请" + countTime + "秒后再次刷新"
        requireView().findViewById<MediumTextView>(R.id.btn_refresh).isClickable = false
        requireView().findViewById<MediumTextView>(R.id.btn_refresh).setBackgroundResource(R.drawable.base_circle_gray)
        if(countTime == 0){
            countTime = 5
            requireView().findViewById<MediumTextView>(R.id.btn_refresh).text = "刷新二维码"
            requireView().findViewById<MediumTextView>(R.id.btn_refresh).isClickable = true
            requireView().findViewById<MediumTextView>(R.id.btn_refresh).setBackgroundResource(R.drawable.base_circle_button_theme)
            mTiming?.stopThread()
        }
    }

    var mTiming: TimingThread? = null

    /**
     * Resets the countdown and stops and drops the timer, so it is not left running after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        if(mTiming != null){
            countTime = 5
            mTiming?.stopThread()
            mTiming = null
        }
    }
}

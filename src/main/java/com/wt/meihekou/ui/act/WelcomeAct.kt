/*
 * Runs the launch screen: it sizes the welcome image, then either shows an agreement dialog (on a
 * first install) or starts a countdown straight away. The dialog cannot be dismissed except by its
 * two buttons. Cancelling finishes the activity, and agreeing stores isFirstInstall=false and
 * starts the countdown. Two clickable ranges in the dialog text fetch agreement content and open
 * it in WebViewAct. The countdown is a TimingThread that calls onLoading back; each call
 * decrements the shared mEndTime, and once it reaches 1 the screen opens HomeTabAct and finishes
 * half a second later, while onDestroy stops the thread.
 */
package com.wt.meihekou.ui.act

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.utils.dialog.AgreementDialog

import java.util.HashMap

import org.json.JSONObject

/**
 * 启动页
 */
class WelcomeAct : ProAct(), TimingThread.ITimingThreadListener {
    /**
     * Created lazily by onStartTimingThread and reused on later starts; null until the countdown
     * first starts.
     */
    private var timingThread: TimingThread? = null
    /**
     * The span offsets in showAgreenTipsDialog are character indexes into this text, so any edit
     * to it must move those offsets too.
     */
    private val mContents =
        "在使用前，请您务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于：为了向您提供内容分析等服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“手机设置”中查看、变更、删除个人信息并管理您的授权。您可仔细阅读《用户协议》和《隐私政策》了解详细信息。\n" +
                "\n" +
                "如您同意，请点击“同意”开始接受我们的服务。"

    /**
     * Ticks remaining; starting from 3, the third onLoading call is the one that navigates.
     */
    private var mEndTime = 3

    override fun initView() {
        hideToolbar()
        // Both sizes go through dp2px, so only their ratio affects the result.
        val pWidth: Int = Apps.dp2px(375f)
        val pHeight: Int = Apps.dp2px(474f)
        findViewById<BGAImageView>(R.id.img_welcome).apply {
            val params: ViewGroup.LayoutParams = layoutParams
            params.width = Apps.getPhoneWidth()
            // Multiplying before dividing keeps integer precision; a 1080 px wide screen gets a
            // height of about 1080 × 474 / 375 ≈ 1365 px, preserving the image's aspect.
            params.height = Apps.getPhoneWidth() * pHeight / pWidth
            layoutParams = params
        }
    }

    override fun initListener() {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Granting permissions re-enters the same dialog-or-countdown path that initData takes.
        showAgreenTipsDialog()
    }

    override fun initData() {
        showAgreenTipsDialog()
    }

    /**
     * 開始計時器
     */
    fun onStartTimingThread() {
        // The listener is attached only when the thread is first created; later calls just restart
        // the same instance.
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        timingThread!!.startThread()
    }


    override fun getLayoutId(): Int {
        return R.layout.act_welcome
    }

    override fun onDestroy() {
        timingThread?.stopThread()
        super.onDestroy()
    }

    override fun onLoading() {
        HHLog.w(
            "倒计时：$mEndTime"
        )
        // Trace from 3: the first tick leaves 2, the second leaves 1, and the third sees 1, opens
        // HomeTabAct and stops the thread; the decrement below still runs, leaving 0.
        if (mEndTime <= 1) {
            // 開始進行跳轉 并且销毁此页面
            onIntent(HomeTabAct::class.java)
            timingThread!!.stopThread()
            // The activity finishes 500 ms after HomeTabAct is started.
            Handler().postDelayed({
                finish()
            }, 500)
        }
        mEndTime--
    }

    /**
     * 展示隐私协议
     */
    private fun showAgreenTipsDialog() {
        // A missing key reads as true, so a fresh install always gets the dialog.
        val isFirstInstall = SPUtils[Configs.BaseKey.isFirstInstall, true] as Boolean
        HHLog.w(
            "是否是第一次安装：$isFirstInstall"
        )
        if (isFirstInstall) {
            val dialog = AgreementDialog(context, object : AgreementDialog.OnClick {
                override fun click(view: View) {
                    if (view.id == R.id.tv_cancel) {
                        finish()
                    } else if (view.id == R.id.tv_agree) {
                        // Stored before the countdown starts so later launches skip the dialog.
                        SPUtils.put(Configs.BaseKey.isFirstInstall, false)
                        onStartTimingThread()
                    }
                }
            })
            // With both disabled, the dialog closes only through its two buttons.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            val textView = dialog.findViewById<TextView>(R.id.tv_tips)
            val spannableString = SpannableString(mContents)
            // Characters 116 up to 122 (end exclusive) form the first clickable range, which
            // requests agreement type 1.
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#2B56D9")
                    ds.isUnderlineText = false //去掉下划线
                }

                override fun onClick(widget: View) {
                    onQueryXieYi(1)
                }
            }, 116, 122, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Characters 123 up to 129 form the second range, which requests type 2.
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#2B56D9")
                    ds.isUnderlineText = false //去掉下划线
                }

                override fun onClick(widget: View) {
                    onQueryXieYi(2)
                }
            }, 123, 129, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // TextView添加ClickableSpan后，点击没有反应
            // 需要执行 TextView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.movementMethod = LinkMovementMethod.getInstance()
            // Fully transparent link colour; each span sets its own colour in updateDrawState.
            textView.setLinkTextColor(Color.parseColor("#00000000"))
            textView.text = spannableString
        } else {
            onStartTimingThread()
        }
    }

    /**
     * 获取协议
     */
    fun onQueryXieYi(type: Int) {
        onLoadAuthInfoAction(type)
    }

    /**
     * 获取协议内容并打开网页页面
     */
    private fun onLoadAuthInfoAction(type: Int) {
        // The loading indicator is cleared in onRequestFinish whatever the outcome.
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["type"] = type.toString()
        onRequestAction(
            HttpUrls.AUTH_INFO_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // The text under data.content is passed to WebViewAct as the "content" extra.
                    val content: String =
                        JSONObject(response).getJSONObject("data").getString("content")
                    val bundle = Bundle()
                    bundle.putString("content", content)
                    // Only types 2 and 3 add a title, so type 1 from the first span opens
                    // WebViewAct without one.
                    if (type == 2) {
                        bundle.putString("title", "隐私政策")
                    } else if (type == 3) {
                        bundle.putString("title", "服务协议")
                    }
                    onIntent(WebViewAct::class.java, bundle)
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                // Errors do nothing here beyond onRequestFinish hiding the loading indicator.
                override fun onRequestError(response: String?) {
                }
            })
    }
}

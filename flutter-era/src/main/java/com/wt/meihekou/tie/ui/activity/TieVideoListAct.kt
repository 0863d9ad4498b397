/*
 * Lets the user pick one video from the device's videos, shown in a four-column grid, and hands
 * the chosen file path back to the caller. initData starts a background HandlerThread, and
 * loadVideoList checks the storage-read permission before posting the video query to that thread.
 * The query result goes back as a Message to mMainHandler on the main thread, which replaces the
 * adapter data and ends the refresh indicator. The click listener and lastPosition together keep a
 * single marked item. Confirming checks that the file exists, returns result code 7777 with a
 * "videoPath" extra and finishes, and onDestroy stops the background thread.
 */
package com.wt.meihekou.tie.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.bumptech.glide.Glide
import com.valtavia.library.utils.log.HHLog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.base.BaseApp
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.resp.VideoFileInfo
import com.wt.meihekou.tie.utils.helper.VideoManagerHelper
import java.io.File
import java.util.Formatter
import java.util.Locale

class TieVideoListAct : ProAct() {

    /**
     * The what-code shared by the background post and the switch in mMainHandler.
     */
    private val MSG_VIDEO_LIST = 1001

    /**
     * Created in initData and cleared in onDestroy, so it is null before the first and after the
     * second.
     */
    private var mHandlerThread: HandlerThread? = null

    private var mHandler: Handler? = null

    var mAdapter: VideoPhotoAdapter? = null

    override fun init() {
        title = "选择视频"
        setRightTextView("确定")
        setRightTextColor(Color.parseColor("#01C3C5"))
        initRefreshLayout()
        initVideoRecyclerView()
    }

    override fun initListener() {
        toolbarRightText.setOnClickListener {
            // The loop keeps the path of the last selected item in list order.
            val list = mAdapter!!.data
            var videoPath = ""
            for (i in list.indices) {
                if (list[i].isSelected) {
                    videoPath = list[i].filePath
                }
            }
            if (videoPath.isEmpty()) {
                showToast("请选择视频")
                return@setOnClickListener
            }
            HHLog.w("选择的地址：$videoPath")
            val file = File(videoPath)
            // The file may have been deleted or moved since the list was loaded.
            if (!file.exists()) {
                showToast("文件不存在或已损坏")
                return@setOnClickListener
            }
            val videoPath2 = Bundle()
            videoPath2.putString("videoPath", videoPath)
            // The caller reads result code 7777 and the "videoPath" key, and this activity's own
            // intent is reused as the result intent.
            setResult(7777, intent.putExtras(videoPath2))
            finish()
        }
    }

    override fun initData() {
        mHandlerThread = HandlerThread("LoadList")
        // A HandlerThread only has a looper after start(), so starting it must come before the
        // Handler is built on that looper.
        mHandlerThread!!.start()
        mHandler = Handler(mHandlerThread!!.looper)
        loadVideoList()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            loadVideoList()
        }
        //上拉加载
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        }
    }

    private fun initVideoRecyclerView() {
        // Four columns, which matches fillData sizing each cell to a quarter of the phone width.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 4)
        mAdapter = VideoPhotoAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()


        mAdapter!!.setOnItemChildClickListener(object :BGAOnItemChildClickListener{
            // Clears the previously marked item before marking the tapped one. For example,
            // tapping 2 and then 5 unmarks and redraws item 2, marks item 5 and leaves
            // lastPosition at 5. Tapping the same item twice unmarks it and then marks it again,
            // so it stays selected.
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                var data = mAdapter!!.data[position]
                if (lastPosition != -1) {
                    val item = mAdapter!!.data[lastPosition]
                    item.isSelected = false
                    mAdapter!!.notifyItemChanged(lastPosition)
                }
                data.isSelected = true
                mAdapter!!.notifyItemChanged(position)
                lastPosition = position
            }
        })
    }

    /**
     * Index of the marked item in the adapter data, or -1 when nothing is marked.
     */
    private var lastPosition = -1

    private fun loadVideoList() {
        // The permission is checked on every call, so a refresh made after granting it loads
        // normally.
        val checkSelfPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            // The query runs on the background thread. Its list travels back as a Message, so the
            // adapter is only touched on the main thread.
            mHandler!!.post {
                val localVideoFiles = VideoManagerHelper.getInstance(context).allVideo
                val message = Message()
                message.what = MSG_VIDEO_LIST
                message.obj = localVideoFiles
                mMainHandler.sendMessage(message)
            }
        } else {
            // Without the permission no load is posted, so the refresh indicator is finished
            // here; the request uses code 1.
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    1
                )
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, and the
     * activity's fields are initialised on the main thread.
     */
    private val mMainHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_VIDEO_LIST -> {
                    // This is an unchecked cast that replaces the whole list, which resets every
                    // item's selection to whatever the new objects hold.
                    mAdapter!!.data = msg.obj as ArrayList<VideoFileInfo>
                    // the reloaded list has no selection, so the old position no longer applies
                    lastPosition = -1
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }
            }
        }
    }

    class VideoPhotoAdapter : BGARecyclerViewAdapter<VideoFileInfo> {
        constructor(recyclerView: RecyclerView) : super(recyclerView, R.layout.act_tie_video_list_item) {}
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Taps on itemLayout reach the listener set in initVideoRecyclerView with the item's
            // position.
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(
            helper: BGAViewHolderHelper,
            position: Int,
            model: VideoFileInfo
        ) {
            val imageView = helper.getView(R.id.iv_cover)  as ImageView
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(mContext).load(model.fileUri).dontAnimate().into(imageView)
            val duration = helper.getTextView(R.id.tv_duration)
            // Items with fileType 1 show no duration, and all other types show the formatted
            // length.
            if (model.fileType == 1) {
                duration.text = ""
            } else {
                duration.text = formatMsToString(model.duration)
            }
            val statusImage = helper.getView(R.id.iv_status)  as ImageView
            if (model.isSelected) {
                statusImage.setImageResource(R.mipmap.pic_pay_select)
            } else {
                statusImage.setImageResource(R.mipmap.pic_pay_normal)
            }
            val layout = helper.getView(R.id.itemLayout) as RelativeLayout
            val layoutParams = layout.layoutParams
            // Each cell is a square, a quarter of the phone width on each side, so four cells fill
            // one row.
            layoutParams.width = BaseApp.getPhoneWidth() / 4
            layoutParams.height = BaseApp.getPhoneWidth() / 4
            layout.layoutParams = layoutParams
        }

        /**
         * Values of zero or less, and values of a full day or more, give "00:00". Inside that
         * range ms fits in an Int, so toInt cannot overflow. For example, 3,725,000 ms is 3725 s,
         * which gives 1 h, 2 min and 5 s and formats as "1:02:05". 65,000 ms has no hours and
         * formats as "01:05".
         */
        fun formatMsToString(ms: Long): String {
            var timeStr: String = "00:00"
            if (ms > 0 && ms < 24 * 60 * 60 * 1000) {
                val totalSeconds = ms.toInt() / 1000
                val seconds = totalSeconds % 60
                val minutes = totalSeconds / 60 % 60
                val hours = totalSeconds / 3600
                val formatBuilder = StringBuilder()
                // A fresh builder and Formatter on each call keep earlier output from being
                // appended to the result.
                val formatter = Formatter(formatBuilder, Locale.getDefault())
                timeStr = if (hours > 0) {
                    formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                } else {
                    formatter.format("%02d:%02d", minutes, seconds).toString()
                }
            }
            return timeStr
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 matches the request made in loadVideoList. The mHandler check skips the reload if
        // the result arrives after onDestroy has cleared the thread.
        if (requestCode == 1 && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED && mHandler != null
        ) {
            loadVideoList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        if (mHandler != null) {
            // Pending query posts are dropped before the thread quits. Setting mHandler to null is
            // what the permission callback checks.
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
            mHandlerThread!!.quit()
            mHandlerThread = null
        }
    }

    override fun getLayoutId() = R.layout.act_tie_video_list
}

/*
 * Shows the videos returned by VideoManagerHelper in a four-column grid, lets the user pick one
 * and hands its path back to the caller. initData starts a background HandlerThread, and
 * loadVideoList posts the query to it. The result comes back as a message to mMainHandler, which
 * replaces the adapter data on the main thread and ends the refresh. Item taps move a single
 * selection, which lastPosition tracks. The toolbar confirm button returns the selected path, and
 * onDestroy drops pending work and quits the thread.
 */
package com.wt.meihekou.ui.act.tie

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
import com.valtavia.library.BaseApp
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.VideoFileInfo
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.helper.VideoManagerHelper
import kotlinx.android.synthetic.main.act_tie_video_list.*
import java.io.File
import java.util.Formatter
import java.util.Locale

class TieVideoListAct : ProAct() {

    /**
     * Worker thread for the video query. It is created in initData and quit in onDestroy.
     */
    private var mHandlerThread: HandlerThread? = null
    /**
     * Adapter index of the selected item, or -1 when none. It is reset whenever the list is
     * replaced, because old indices no longer match the new data.
     */
    private var lastPosition: Int = -1
    var mAdapter: TieVideoListAct.VideoPhotoAdapter? = null


    override fun initView() {
        setTitle("选择视频")
        setRightTextView("确定")
        setRightTextColor(Color.parseColor("#01C3C5"))
        initRefreshLayout()
        initVideoRecyclerView()
    }

    override fun initListener() {

        toolbarRightText.setOnClickListener(View.OnClickListener {
            var path = ""
            // Keeps the path of the last entry flagged selected. An empty result means nothing was
            // picked.
            mAdapter!!.data.forEach { if (it.isSelected) path = it.filePath }
            if (path.isEmpty()) {
                showToast("请选择视频")
                return@OnClickListener
            }
            HHLog.w("选择的地址：${path}")
            // If the selected file is no longer on disk, the user gets a toast instead of a
            // result.
            if (File(path).exists()){
                val bundle = Bundle()
                bundle.putString("videoPath",path)
                // The caller receives result code 7777 and reads the path from the "videoPath"
                // extra on this activity's own intent.
                setResult(7777,intent.putExtras(bundle))
                finish()
            }else{
                showToast("文件不存在或已损坏")
            }
        })
    }

    override fun initData() {
        mHandlerThread = HandlerThread("LoadList")
        mHandlerThread!!.start()
        // mHandler runs posted work on the worker looper, so the query stays off the main thread.
        // It must be set before loadVideoList, which dereferences it with !!.
        mHandler = Handler(mHandlerThread!!.looper)

        loadVideoList()
    }


    private fun initRefreshLayout() {
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            loadVideoList()
        }
        // Load-more ends at once, because one refresh loads the whole list.
        smartRefreshLayout.setOnLoadMoreListener {
            smartRefreshLayout.finishLoadMore()
        }
    }

    private fun initVideoRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        mAdapter = TieVideoListAct.VideoPhotoAdapter(recyclerView)


        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {

            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {

                val mvideoFileInfo = mAdapter!!.data[position]

                // Clears the previous item first so at most one is flagged. Tapping the same cell
                // again clears it and then sets it, so it stays selected.
                if (lastPosition != -1){
                    val videoFileInfo = mAdapter!!.data[lastPosition]
                    videoFileInfo.isSelected = false
                    mAdapter!!.notifyItemChanged(lastPosition)
                }

                mvideoFileInfo.isSelected = true
                mAdapter!!.notifyItemChanged(position)

                lastPosition = position

            }


        })
    }

    // Queries the videos on the worker thread and hands the result to the main thread
    private fun loadVideoList() {
        // Without read permission, the spinner is stopped and permission is requested with code 1.
        // onRequestPermissionsResult reloads once it is granted. Below API 23 no request is made.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED){
            mHandler!!.post {
                // Runs on the worker thread. The list is handed over by message so that the
                // adapter is only touched on the main thread.
                val dataList = VideoManagerHelper.getInstance(this@TieVideoListAct.context).allVideo
                val message = Message()
                message.what = MSG_VIDEO_LIST
                message.obj = dataList
                mMainHandler.sendMessage(message)
            }
        }else{
            smartRefreshLayout.finishRefresh()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                    1
                )
            }
        }
    }

    /**
     * A Handler built without a looper binds to the current thread's looper. Here that is the main
     * thread, where the activity's fields are initialized.
     */
    private val mMainHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_VIDEO_LIST) {
                val dataList = msg.obj as ArrayList<VideoFileInfo>
                // Replacing the data invalidates old positions, so lastPosition is reset on the
                // next line.
                mAdapter!!.data = dataList
                lastPosition = -1
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
    }

    private var mHandler: Handler? = null
    /**
     * Message code shared by the worker's post and the check in mMainHandler.
     */
    private val MSG_VIDEO_LIST = 0x03E9

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED && mHandler != null) {
            loadVideoList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        // Queued queries are removed before the thread quits. Nulling the fields makes later
        // permission results do nothing.
        if (mHandler != null) {
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
            mHandlerThread!!.quit()
            mHandlerThread = null
        }
    }

    /**
     * Binds each VideoFileInfo to a grid cell. Only itemLayout registers for child clicks, so the
     * activity's listener receives taps on the whole cell.
     */
    class VideoPhotoAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<VideoFileInfo>(recyclerView, R.layout.act_tie_video_list_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: VideoFileInfo) {
            val imageView = helper.getView(R.id.iv_cover) as ImageView
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(mContext).load(model.fileUri).dontAnimate().into(imageView)
            val time = helper.getTextView(R.id.tv_duration)
            // Entries with fileType 1 show no duration text, and all other types show the
            // formatted duration.
            if (model.fileType == 1) {
                time.text = ""
            } else {
                time.text = formatMsToString(model.duration)
            }

            val iv_status = helper.getView(R.id.iv_status) as ImageView
            if (model.isSelected){
                iv_status.setImageResource(R.mipmap.pic_pay_select)
            }else{
                iv_status.setImageResource(R.mipmap.pic_pay_normal)
            }

            val itemLayout = helper.getView(R.id.itemLayout) as RelativeLayout
            val layoutParams = itemLayout.layoutParams
            // Square cells a quarter of the screen wide, matching the four grid spans.
            layoutParams.width = BaseApp.getPhoneWidth() / 4
            layoutParams.height = BaseApp.getPhoneWidth() / 4
            itemLayout.layoutParams = layoutParams

        }

         /**
          * Values at or below zero, or of 24 hours or more, give "00:00". For example, 65,000 ms
          * is 65 s and gives "01:05", while 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s,
          * and gives "1:02:05".
          */
         fun formatMsToString(ms: Long): String {
            if (ms <= 0 || ms >= 24 * 60 * 60 * 1000) {
                return "00:00"
            }
            // Because of the 24-hour bound, ms is under 86,400,000, so toInt cannot overflow.
            val totalSeconds = ms.toInt() / 1000
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            val stringBuilder = StringBuilder()
            val mFormatter = Formatter(stringBuilder, Locale.getDefault())
            return if (hours > 0) {
                mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            } else {
                mFormatter.format("%02d:%02d", minutes, seconds).toString()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_video_list
    }

}

/*
 * Shows a bottom-sheet dialog for picking a booking time in 15-minute steps within a store's
 * opening hours, for today or for tomorrow. Once the dialog's views exist, setStoreInfo builds two
 * lists of TimeResp slots from the store's start and end hour and minute. It numbers the slots,
 * stamps them with today's or tomorrow's date and gives today's list to TimeAdapter. The today and
 * tomorrow labels switch which list the adapter shows, clearing that list's selection first.
 * Tapping a row makes it the only selected slot and sends its date and time as one string to the
 * OnClick callback.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.StoreResp
import com.wt.meihekou.http.resp.TimeResp
import com.wt.meihekou.pro.ProDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class StoreBookingTimeDialog : ProDialog {

    /**
     * Optional callback. With the one-argument constructor it stays null, so a tapped slot is
     * still marked selected but nothing is reported.
     */
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, click : OnClick) : super(context) {
        this.onClick = click
    }

    override fun initLayoutId(): Int = R.layout.dialog_store_booking_time

    /**
     * Passes full width, half of Apps.getPhoneHeight() and bottom gravity, so the dialog sits on
     * the lower half of the screen.
     */
    override fun initWindow() {
        windowDeploy(
            ViewGroup.LayoutParams.MATCH_PARENT,
            Apps.getPhoneHeight() / 2,
            Gravity.BOTTOM
        )
    }

    /**
     * Only delegates to the superclass.
     */
    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * Registers the close button and both day labels for onViewClick, then builds the list.
     * setStoreInfo must run after this, because it dereferences mTimeAdapter with !!.
     */
    override fun initView() {
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.text_today)
        setOnClickListener(R.id.text_tomorrow)
        initRecyclerView()
    }

    override fun initData() {
    }

    /**
     * Created in initRecyclerView and null until then.
     */
    var mTimeAdapter: TimeAdapter? = null
    /**
     * Today's slots, dated with getOldDate(0). Its TimeResp objects are separate from those in
     * mTomorrowList, so selection flags set on one tab do not show up on the other.
     */
    var mTodatList: ArrayList<TimeResp> = arrayListOf<TimeResp>()
    var mTomorrowList: ArrayList<TimeResp> = arrayListOf<TimeResp>()

    /**
     * Fills both slot lists from the store's hours and shows today's list. Slots fall on quarter
     * hours. The first hour keeps only the quarters left after startMinute, the last hour keeps
     * quarters up to endMinute, and every hour in between gets all four. When startHour < endHour,
     * both days get the same slots; otherwise, including equal hours, the hours are treated as
     * running past midnight.
     */
    fun setStoreInfo(storeInfo: StoreResp) {
        val mToday = findViewById<MediumTextView>(R.id.text_today)
        mToday.text = "今天(${getWeek(getOldDate(0))})"
        val mTomorrow = findViewById<MediumTextView>(R.id.text_tomorrow)
        mTomorrow.text = "明天(${getWeek(getOldDate(1))})"
        val startHour = storeInfo.startHour
        val startMinute = storeInfo.startMinute
        val endHour = storeInfo.endHour
        val endMinute = storeInfo.endMinute

        HHLog.e("商家营业时间：${startHour}:${startMinute} - ${endHour}:${endMinute}")

        // Example: 9:20 to 11:30 gives 9:30 and 9:45, then 10:00 through 10:45, then 11:00, 11:15
        // and 11:30.
        if (startHour < endHour) {//当天时间
            for (i in startHour .. endHour) {
                if (i == startHour) {
                    // m counts the quarters left in the first hour, and j counts down so the
                    // minutes come out in ascending order. startMinute 0 gives m=4 and the minutes
                    // 0, 15, 30, 45. startMinute 10 gives m=3 and 15, 30, 45. startMinute 50 gives
                    // m=0 and no slot in that hour.
                    var m = (60 - startMinute) / 15
                    LOOP@ for (j in m downTo 1) {
                        val min = when (j) {
                            1 -> {
                                45
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                15
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTodatList.add(mTimeResp)
                    }
                } else if (i == endHour) {
                    // endMinute/15 sets how many quarters after the hour are kept. endMinute 0
                    // keeps only :00, endMinute 30 keeps :00, :15 and :30, and endMinute 59 keeps
                    // all four.
                    LOOP@ for (j in 0 .. endMinute/15) {
                        val min = when (j) {
                            1 -> {
                                15
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                45
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTodatList.add(mTimeResp)
                    }
                } else {
                    for (j in 0 .. 3) {
                        val min = when (j) {
                            1 -> {
                                15
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                45
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTodatList.add(mTimeResp)
                    }
                }
            }
            // Tomorrow gets a serialized copy rather than the same objects, so the later id, date
            // and isSelect writes to one list leave the other untouched.
            mTomorrowList.addAll(deepCopy(mTodatList))
        } else {//次天时间
            for (i in startHour .. 23) {
                if (i == startHour) {
                    var m = (60 - startMinute) / 15
                    LOOP@ for (j in m downTo 1) {
                        val min = when (j) {
                            1 -> {
                                45
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                15
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTodatList.add(mTimeResp)
                    }
                } else {
                    for (j in 0 .. 3) {
                        val min = when (j) {
                            1 -> {
                                15
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                45
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTodatList.add(mTimeResp)
                    }
                }
            }
            // After-midnight part of tomorrow: hours 0 to endHour, with the last hour cut at
            // endMinute as in the same-day case.
            for (i in 0 .. endHour) {
                if (i == endHour) {
                    LOOP@ for (j in 0 .. endMinute/15) {
                        val min = when (j) {
                            1 -> {
                                15
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                45
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTomorrowList.add(mTimeResp)
                    }
                } else {
                    for (j in 0 .. 3) {
                        val min = when (j) {
                            1 -> {
                                15
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                45
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTomorrowList.add(mTimeResp)
                    }
                }
            }
            // The same evening slots as today's, built as new objects for tomorrow's list.
            for (i in startHour .. 23) {
                if (i == startHour) {
                    var m = (60 - startMinute) / 15
                    LOOP@ for (j in m downTo 1) {
                        val min = when (j) {
                            1 -> {
                                45
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                15
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTomorrowList.add(mTimeResp)
                    }
                } else {
                    for (j in 0 .. 3) {
                        val min = when (j) {
                            1 -> {
                                15
                            }
                            2 -> {
                                30
                            }
                            3 -> {
                                45
                            }
                            else -> {
                                0
                            }
                        }
                        val mTimeResp = TimeResp()
                        mTimeResp.hour = i
                        mTimeResp.minute = min
                        mTomorrowList.add(mTimeResp)
                    }
                }
            }
        }
        // Ids are 1-based positions within each list, so the same id occurs once in each list. The
        // click handler only compares ids within the list the adapter is showing.
        for (i in 0 .. mTodatList.size - 1) {
            mTodatList[i].id = i + 1
            mTodatList[i].date = getOldDate(0)
        }
        for (i in 0 .. mTomorrowList.size - 1) {
            mTomorrowList[i].id = i + 1
            mTomorrowList[i].date = getOldDate(1)
        }
        // Today's list is the one shown first.
        mTimeAdapter!!.setData(mTodatList)
    }

    /**
     * Copies a list by writing it with Java serialization and reading it back, which yields new
     * element objects. writeObject throws NotSerializableException if an element is not
     * Serializable. The result is cast to List<TimeResp> whatever E is.
     */
    fun <E> deepCopy(src: List<out E>): Collection<TimeResp> {
        val byteOut = ByteArrayOutputStream()
        val out = ObjectOutputStream(byteOut)
        out.writeObject(src)
        val byteIn = ByteArrayInputStream(byteOut.toByteArray())
        val `in` = ObjectInputStream(byteIn)
        return `in`.readObject() as List<TimeResp>
    }

    /**
     * Sets up the slot list with a divider, a vertical layout, the adapter and an animator. The
     * adapter created here is the one setStoreInfo and onViewClick later fill.
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            BGADivider.newDrawableDivider(R.drawable.base_divider_line_1).setStartSkipCount(1)
                .setMarginLeftResource(R.dimen.qb_px_30)
                .setMarginRightResource(R.dimen.qb_px_30)
        )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mTimeAdapter = TimeAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mTimeAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // Tapping a row's itemLayout makes it the only selected slot in the adapter's current list
        // and redraws all rows. It then reports the slot as its date, a space and
        // showHour:showMinute.
        mTimeAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val mModel = mTimeAdapter!!.data[position]
                when (childView!!.id) {
                    R.id.itemLayout -> {
                        for (n in mTimeAdapter!!.data) {
                            // Ids are unique within one list, so the only match is the tapped
                            // model itself.
                            if (n.id == mModel.id) {
                                mModel.isSelect = true
                            } else {
                                n.isSelect = false
                            }
                        }
                        mTimeAdapter!!.notifyDataSetChanged()
                        onClick?.click("${mModel.date} ${mModel.showHour}:${mModel.showMinute}")
                    }
                }
            }
        })
    }


    /**
     * Binds TimeResp slots to rows of dialog_store_booking_time_item, showing the time and whether
     * the slot is selected.
     */
    class TimeAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<TimeResp>(
        recyclerView,
        R.layout.dialog_store_booking_time_item
    ) {
        /**
         * Registers itemLayout so that its taps reach the dialog's onItemChildClick listener.
         */
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        /**
         * A selected slot shows blue text and the check image; any other slot shows black text
         * with the image gone. This is why notifyDataSetChanged is enough to update every row
         * after a selection change.
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: TimeResp) {
            val mTime: TextView = helper.getTextView(R.id.text_time)
            mTime.setText("${model.showHour}:${model.showMinute}")
            if (model.isSelect) {
                mTime.setTextColor(Color.parseColor("#2B56D9"))
                helper.setVisibility(R.id.img_select, View.VISIBLE)
            } else {
                mTime.setTextColor(Color.parseColor("#000000"))
                helper.setVisibility(R.id.img_select, View.GONE)
            }
        }
    }

    /**
     * Choosing a day label gives it a white background and the other label grey, clears that day's
     * old selection, scrolls to the top and switches the adapter's list. The other day's list
     * keeps its flags until its own label is chosen.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> {
                dismiss()
            }
            R.id.text_today -> {
                val mToday = findViewById<MediumTextView>(R.id.text_today)
                mToday.setBackgroundColor(Color.parseColor("#FFFFFF"))
                val mTomorrow = findViewById<MediumTextView>(R.id.text_tomorrow)
                mTomorrow.setBackgroundColor(Color.parseColor("#F5F5F5"))
                for (n in mTodatList) n.isSelect = false
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                mTimeAdapter!!.setData(mTodatList)
            }
            R.id.text_tomorrow -> {
                val mToday = findViewById<MediumTextView>(R.id.text_today)
                mToday.setBackgroundColor(Color.parseColor("#F5F5F5"))
                val mTomorrow = findViewById<MediumTextView>(R.id.text_tomorrow)
                mTomorrow.setBackgroundColor(Color.parseColor("#FFFFFF"))
                for (n in mTomorrowList) n.isSelect = false
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                mTimeAdapter!!.setData(mTomorrowList)
            }
        }
    }

    /**
     * 获取距今 distanceDay 天的日期（yyyy-MM-dd）
     */
    fun getOldDate(distanceDay: Int): String {
        // Calendar is lenient by default, so adding days past a month's end rolls over: January 31
        // plus 1 becomes February 1. The format, parse, format round trip returns the same
        // yyyy-MM-dd string. The default time zone and locale are used.
        val dft = SimpleDateFormat("yyyy-MM-dd")
        val beginDate = Date()
        val date = Calendar.getInstance()
        date.setTime(beginDate)
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay)
        val endDate = dft.parse(dft.format(date.getTime()))
        return dft.format(endDate)
    }

    /**
     * Parses a yyyy-MM-dd string such as getOldDate returns and maps its day of week to the
     * Chinese weekday shown in the day labels. parse throws ParseException for text in any other
     * format.
     */
    fun getWeek(time: String): String? {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        c.time = format.parse(time)
        val dayForWeek: String? = when (c.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            Calendar.SUNDAY -> "星期日"
            else -> ""
        }
        return dayForWeek
    }

    /**
     * Only delegates to the superclass.
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * Receives the picked slot as getOldDate's date string, a space, and the row's
     * showHour:showMinute.
     */
    interface OnClick {
        fun click(orderDate: String)
    }

}

/*
 * Checks that StepDataDao keeps one step count per date string. addNewData stores a day,
 * updateCurData changes the count of a stored day, and a second dao on the same context reads the
 * counts back. A date never stored reads as null.
 */
package com.wt.meihekou.utils.step.db

import android.content.Context
import com.wt.meihekou.utils.step.bean.StepEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StepDataDaoTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun eachDaysCountIsKeptAndReadBackByDate() {
        val dao = StepDataDao(context)
        assertNull(dao.getCurDataByDate("2024-05-01"))

        dao.addNewData(StepEntity("2024-05-01", "120"))
        dao.addNewData(StepEntity("2024-05-02", "45"))
        // The 120 stored for this date reads back as 380 after the update.
        dao.updateCurData(StepEntity("2024-05-01", "380"))

        // a new dao reads what the first one stored
        val again = StepDataDao(context)
        val first = again.getCurDataByDate("2024-05-01")!!
        assertEquals("2024-05-01", first.curDate)
        assertEquals("380", first.steps)
        assertEquals("45", again.getCurDataByDate("2024-05-02")!!.steps)
        assertNull(again.getCurDataByDate("2024-05-03"))
    }
}

/*
 * Stores and reads daily step counts in one SQLite table keyed by the date text, through a private
 * SQLiteOpenHelper held for the DAO's life. A caller picks between addNewData and updateCurData by
 * first asking getCurDataByDate, as StepService does. The date column is UNIQUE, so SQLite refuses
 * a second insert for a stored date instead of adding another row.
 */
package com.wt.meihekou.utils.step.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.wt.meihekou.utils.step.bean.StepEntity

/**
 * The daily step counts, one row per date, in the app's SQLite database "step.db".
 */
class StepDataDao(context: Context) {

    /**
     * The application context is held, so the helper keeps no activity or service alive.
     */
    private val helper = DBOpenHelper(context.applicationContext)

    fun addNewData(entity: StepEntity) {
        val values = ContentValues()
        values.put(COLUMN_DATE, entity.curDate)
        values.put(COLUMN_STEPS, entity.steps)
        helper.writableDatabase.insert(TABLE, null, values)
    }

    fun updateCurData(entity: StepEntity) {
        val values = ContentValues()
        values.put(COLUMN_STEPS, entity.steps)
        // Only the steps of the row with that date change; when no row has the date, nothing is
        // written.
        helper.writableDatabase.update(TABLE, values, "$COLUMN_DATE = ?", arrayOf(entity.curDate))
    }

    /**
     * The record of that date, or null when none was stored.
     */
    fun getCurDataByDate(curDate: String): StepEntity? {
        helper.readableDatabase.query(
            TABLE, arrayOf(COLUMN_DATE, COLUMN_STEPS), "$COLUMN_DATE = ?", arrayOf(curDate),
            null, null, null
        ).use { cursor ->
            if (!cursor.moveToFirst()) return null
            // Column indexes follow the projection order: 0 is the date and 1 the steps.
            return StepEntity(cursor.getString(0), cursor.getString(1))
        }
    }

    private class DBOpenHelper(context: Context) : SQLiteOpenHelper(context, "step.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "$COLUMN_DATE TEXT UNIQUE, $COLUMN_STEPS TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    companion object {
        private const val TABLE = "step"
        private const val COLUMN_DATE = "curDate"
        private const val COLUMN_STEPS = "totalSteps"
    }
}

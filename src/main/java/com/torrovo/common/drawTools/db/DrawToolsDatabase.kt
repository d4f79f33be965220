/*
 * Stores Line rows in the Room database file draw_tools.db. getInstance builds it once and shares
 * it with every caller, and clearAllTables empties the line table in one transaction, then
 * reclaims file space.
 */
package com.torrovo.common.drawTools.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import unnamed.DrawDao

/** The database of the k-line chart's drawings; DrawToolsDatabase_Impl is its Room implementation. */
@Database(entities = [Line::class], version = 1, exportSchema = false)
abstract class DrawToolsDatabase : RoomDatabase() {

    abstract fun lineDao(): DrawDao

    /** Deletes every stored drawing. */
    override fun clearAllTables() {
        // Throws when called on the main thread, so the DELETE and VACUUM below cannot block the
        // UI.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM `line`")
            db.setTransactionSuccessful()
        } finally {
            // Ends the transaction even if the DELETE throws; since setTransactionSuccessful was
            // not reached in that case, the delete is rolled back.
            db.endTransaction()
            // SQLite refuses VACUUM inside a transaction, so it runs only when no outer
            // transaction is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    companion object {
        @Volatile
        private var instance: DrawToolsDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database exists, and
         * the second check inside synchronized stops two threads from each building one. Passing
         * applicationContext keeps the singleton from holding on to an Activity.
         */
        fun getInstance(context: Context): DrawToolsDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, DrawToolsDatabase::class.java, "draw_tools.db")
                    .build()
                    .also { instance = it }
            }
    }
}

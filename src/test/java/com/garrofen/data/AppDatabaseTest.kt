package com.garrofen.data

import android.database.sqlite.SQLiteDatabase
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.Client
import com.garrofen.data.repository.ClientRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    // AppDatabase keeps its instance in a static field that outlives the app of one test.
    private fun forgetDatabase() =
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)

    // A client written through the app's repository survives closing the database, and reopening
    // a version-36 file runs MIGRATION_36_37 and passes Room's schema check.
    @Test fun clientReadsBackAfterReopenAndMigration() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        forgetDatabase()
        val first = AppDatabase.getInstance(app)
        val id = ClientRepository(first.clientDao()).insert(Client(fullName = "Пётр", phoneNumber = "+79990000002"))
        first.close()
        forgetDatabase()
        SQLiteDatabase.openDatabase(app.getDatabasePath("pdr_database").path, null, 0).apply {
            execSQL("ALTER TABLE request_work_items DROP COLUMN directionCode")
            execSQL("ALTER TABLE request_work_items DROP COLUMN directionName")
            version = 36
            close()
        }
        val db = AppDatabase.getInstance(app)
        val back = ClientRepository(db.clientDao()).getById(id)!!
        assertEquals("Пётр" to true, back.fullName to back.needsSync)
        assertEquals(37, db.openHelper.readableDatabase.version)
        db.close()
        forgetDatabase()
    }
}

/*
 * Tests the Room database below the repository. Rows written through the app's database are read
 * back through a second AlmanachDb_Impl opened on the same file. The places Flow must emit after
 * each write, and opening must fail when the stored columns or identity hash differ from what the
 * code expects.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import fr.sydetia.almanach.AlmanachApp
import fr.sydetia.almanach.data.AlmanachDb
import fr.sydetia.almanach.data.AlmanachDb_Impl
import fr.sydetia.almanach.data.ForecastEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app = RuntimeEnvironment.getApplication() as AlmanachApp

    private fun place(name: String, sortOrder: Int) = Place(0L, name, "FR", 48.85, 2.35, "Europe/Paris", sortOrder, 65)

    @Test fun placesAndForecastSurviveReopen() = runBlocking {
        val dao = (app.database.value as AlmanachDb).getAlmanachDao()
        val second = dao.insert(place("Lyon", 1))
        // Paris is inserted second but has sortOrder 0, so getAll returning Paris first shows that
        // the list follows sortOrder, not insertion order.
        val first = dao.insert(place("Paris", 0))
        dao.saveCachedForecast(ForecastEntity(first, "{}", 1L, 2L, "Mon"))

        val reopened = AlmanachDb_Impl().init(app, "almanach.db") as AlmanachDb
        val again = reopened.getAlmanachDao()
        assertEquals(listOf("Paris", "Lyon"), again.getAll().map { it.name })
        assertEquals(ForecastEntity(first, "{}", 1L, 2L, "Mon"), again.cachedForecast(first))
        assertNull(again.currentLocation())

        // Deleting Paris also leaves no cached forecast for its id, as the null read below checks.
        again.delete(first)
        assertEquals(listOf(second), again.getAll().map { it.id })
        assertNull(again.cachedForecast(first))
    }

    @Test fun placesFlowFollowsWrites() = runBlocking {
        val dao = (app.database.value as AlmanachDb).getAlmanachDao()
        // An unlimited channel lets the collector send each emission without waiting for the test
        // to receive it.
        val lists = Channel<List<Place>>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { dao.observeAll().collect { lists.send(it) } }
        // The first emission is the current table, still empty; the next one follows the insert.
        assertEquals(0, lists.receive().size)
        dao.insert(place("Nice", 0))
        assertEquals(listOf("Nice"), lists.receive().map { it.name })
        job.cancel()
    }

    @Test fun differingColumnsFailValidation() {
        app.openOrCreateDatabase("old.db", 0, null).use {
            // A places table with only id and name, at version 1, makes init report the places
            // table's expected columns.
            it.execSQL("CREATE TABLE places (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL)")
            it.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            it.execSQL("INSERT INTO room_master_table VALUES(42, 'ff77a5915a64fa5780ef9057fe6f9827')")
            it.version = 1
        }
        val error = runCatching { AlmanachDb_Impl().init(app, "old.db") }.exceptionOrNull()!!
        assertTrue(error.message!!, error.message!!.contains("places(fr.sydetia.almanach.data.PlaceEntity).\n Expected:\n"))
    }

    @Test fun otherIdentityHashIsRefused() {
        (app.database.value as AlmanachDb).connection.db.execSQL("UPDATE room_master_table SET identity_hash = 'other'")
        // With the stored hash changed on the live file just above, a fresh open of the same file
        // refuses it, and the message starts with the stored value.
        val error = runCatching { AlmanachDb_Impl().init(app, "almanach.db") }.exceptionOrNull()!!
        assertTrue(error.message!!, error.message!!.startsWith("Identity hash other "))
    }
}

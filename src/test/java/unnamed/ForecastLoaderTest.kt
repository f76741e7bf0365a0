/*
 * Tests loadForecast's cache rules against a local MetNoServer whose model clock is fixed at the
 * test's start. A load within ten minutes of the last fetch is answered from the cache. An expired
 * cache is revalidated and kept when the server answers 304. With the server stopped, a cached
 * place comes back not fresh, while a place with no cache throws.
 */
package unnamed

import fr.sydetia.almanach.AlmanachApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.ZoneId

/** The cache rules of loadForecast against the met.no stand-in. */
@RunWith(RobolectricTestRunner::class)
class ForecastLoaderTest {
    // A fixed model clock keeps Last-Modified the same across the hour.
    private val start = System.currentTimeMillis()
    private val server = MetNoServer(0) { start }
    private val repository get() = (RuntimeEnvironment.getApplication() as AlmanachApp).getRepository()

    private fun load(id: Long, force: Boolean) =
        runBlocking { loadForecast(repository, id, force, ZoneId.of("Europe/Oslo"), 59.9127, 10.7461) }

    /** Makes the cached row of place 1 look an hour old and expired. */
    private fun expire() = runBlocking {
        val row = repository.forecastDao.cachedForecast(1)!!
        // Moving fetchedAt back an hour puts it past the ten-minute window, and expires 0 marks
        // the row expired. The row as it was is returned for comparison.
        repository.forecastDao.saveCachedForecast(row.copy(fetchedAt = row.fetchedAt - 3_600_000, expires = 0))
        row
    }

    @Before fun startServer() { System.setProperty("almanach.metno.base", server.start()) }

    @After fun stopServer() = server.stop()

    @Test
    fun cacheFetchedWithinTenMinutesIsServedWithoutRequest() {
        assertTrue(load(1, false).fresh)
        // A forced load right after the first still sends no request, so the statuses list holds
        // only the first 200.
        load(1, true)
        assertEquals(listOf(200), server.statuses)
    }

    @Test
    fun expiredCacheIsRevalidatedAndKeptOn304() {
        load(1, false)
        val before = expire()
        assertTrue(load(1, true).fresh)
        assertEquals(listOf(200, 304), server.statuses)
        val after = runBlocking { repository.forecastDao.cachedForecast(1)!! }
        assertEquals(before.body, after.body)
        assertTrue(after.fetchedAt >= before.fetchedAt)
    }

    @Test
    fun withoutServerTheCacheIsStaleAndNoCacheFails() {
        load(1, false)
        expire()
        server.stop()
        assertFalse(load(1, true).fresh)
        assertThrows(Exception::class.java) { load(2, false) }
    }
}

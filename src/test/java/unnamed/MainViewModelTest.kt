/*
 * Tests MainViewModel without an activity: places are read from listState.items, the shown
 * forecast from selectedForecast, and until idles the main looper until a condition holds or ten
 * seconds pass. answer primes the shadow geocoder, Robolectric's LocationManager shadow supplies
 * fixes and a local MetNoServer serves forecasts. Searching, picking, removing, device fixes and
 * forecast failures are all checked through the view model's state.
 */
package unnamed

import android.Manifest
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import fr.sydetia.almanach.AlmanachApp
import fr.sydetia.almanach.R
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** The forecast, the place search and the device's location through the main view model, with Robolectric's geocoder, location manager and the met.no stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val app = RuntimeEnvironment.getApplication() as AlmanachApp
    private val vm = MainViewModel(app)
    private val places get() = vm.listState.items.value as List<SavedLocation>
    private val shown get() = vm.selectedForecast.value as ForecastState?

    @After fun clear() = vm.clear()

    private fun until(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Every later geocoder query gets these addresses, each in Rhône, France, so a result's region
     * reads "Rhône, France".
     */
    private fun answer(vararg found: Triple<String, Double, Double>) = shadowOf(geocoder(app)).setFromLocation(found.map { (name, lat, lon) ->
        Address(Locale.FRANCE).apply { locality = name; adminArea = "Rhône"; countryName = "France"; countryCode = "FR"; latitude = lat; longitude = lon }
    })

    private fun search(query: String): List<PlaceResult> {
        vm.search(query)
        // Waits for results and for searching to stop, so the list read next is the final one.
        until("results") { (vm.searchResults.value as List<*>).isNotEmpty() && vm.isSearching.value == false }
        return vm.searchResults.value as List<PlaceResult>
    }

    @Test fun searchPicksSavesAndSelects() {
        answer(Triple("Lyon", 45.76, 4.84))
        val lyon = search("Lyon").single()
        assertEquals("Lyon" to "Rhône, France", lyon.name to lyon.region)
        vm.pick(lyon)
        // Picking both saves the result and selects it, so the saved list and the selection must
        // both catch up.
        until("selection") { shown?.location != null && places.size == 1 }
        val saved = places.single()
        assertEquals(saved.id, shown!!.location!!.id)
        assertEquals("Europe/Paris", saved.zone)
        // A pick within 0.02° of a saved place selects that place again.
        search("Lyon")
        // Lyon 2e at 45.75, 4.83 is 0.01° off the saved 45.76, 4.84 on each axis, which is within
        // 0.02°, so no second place is saved.
        vm.pick(PlaceResult("Lyon 2e", "", 45.75, 4.83, "FR"))
        until("results cleared") { (vm.searchResults.value as List<*>).isEmpty() }
        assertEquals(listOf(saved.id), places.map { it.id })
        vm.remove(saved)
        until("removed") { places.isEmpty() && shown == null }
    }

    @Test fun zoneFollowsLongitudeWithinCountry() {
        vm.pick(PlaceResult("Los Angeles", "California", 34.05, -118.24, "US"))
        until("saved") { places.isNotEmpty() }
        assertEquals("America/Los_Angeles", places.single().zone)
    }

    @Test fun searchWithoutResultOrFailingSaysSo() {
        answer()
        vm.search("Nowhere")
        until("message") { vm.errorMessage.value != null }
        assertEquals(app.getString(R.string.search_no_result), vm.errorMessage.value)
        // A geocoder error must give search_failed, which is distinct from search_no_result for an
        // empty answer.
        shadowOf(geocoder(app)).setErrorMessage("offline")
        vm.search("Lyon")
        until("message") { vm.errorMessage.value == app.getString(R.string.search_failed) }
    }

    @Test fun deviceLocationIsSavedThenReplaced() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        fun fix(name: String, lat: Double, lon: Double) {
            answer(Triple(name, lat, lon))
            manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location("gps").apply {
                latitude = lat; longitude = lon; time = System.currentTimeMillis()
            })
            // Runs GrantedTask on viewModelScope. The wait below checks that the GPS fix set above
            // ends up saved and shown under the geocoder's name.
            CoroutineBuilders.launch(vm.viewModelScope, null, null, GrantedTask(vm, null), 3)
            until("saved $name") { shown?.location?.name == name && places.singleOrNull()?.name == name }
        }
        fix("Lyon", 45.76, 4.84)
        val first = places.single()
        assertTrue(first.isDeviceLocation)
        fix("Grenoble", 45.19, 5.72)
        // The second fix updates the same device-location row instead of adding one: the id stays
        // the same and the latitude is now 45.19.
        assertEquals(first.id, places.single().id)
        assertEquals(45.19, places.single().latitude, 1e-9)
    }

    @Test fun fixOlderThanHalfAnHourIsReplacedByARequestedOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fun fix(lat: Double, age: Long) = Location("gps").apply {
            latitude = lat; longitude = 5.0; time = System.currentTimeMillis() - age
            // Wall time and elapsed realtime are both set back by age, so the fix reads as that
            // old on either clock.
            elapsedRealtimeNanos = (SystemClock.elapsedRealtime() - age) * 1_000_000
        }
        // Advancing the clock an hour first keeps elapsedRealtime minus 31 minutes from going
        // negative.
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        // A last known fix 31 minutes old is past half an hour, so fetchLastLocation must wait for
        // a new one.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1.0, 31 * 60_000L))
        var found: Location? = null
        vm.viewModelScope.launch { found = CommonUtils().fetchLastLocation(app) }
        // Idling runs the launched coroutine up to its wait before the fresh fix at latitude 2.0
        // is delivered.
        shadowOf(Looper.getMainLooper()).idle()
        manager.simulateLocation(fix(2.0, 0))
        until("fix") { found != null }
        assertEquals(2.0, found!!.latitude, 0.0)
    }

    @Test fun selectedPlaceShowsServerForecastAndKeepsItOnFailure() {
        val server = MetNoServer()
        System.setProperty("almanach.metno.base", server.start())
        val dao = app.getRepository().forecastDao
        val id = runBlocking { dao.insert(Place(0, "Oslo", "Norway", 59.91, 10.75, "Europe/Oslo", 0, 65)) }
        // Inserting Oslo alone is enough for the view model to select it and load its forecast,
        // with no call from the test.
        until("forecast") { shown?.forecast != null && shown!!.fresh }
        assertEquals(id, shown!!.location!!.id)
        server.stop()
        // An hour-old cache makes the manual refresh go to the stopped server: the cache stays, marked not fresh.
        runBlocking { dao.saveCachedForecast(dao.cachedForecast(id)!!.copy(fetchedAt = 0, expires = 0)) }
        vm.refresh()
        until("stale forecast") { shown?.fresh == false && shown?.forecast != null }
        // Without a cache the failure is what the screen shows.
        val bergen = runBlocking { dao.insert(Place(0, "Bergen", "Norway", 60.39, 5.32, "Europe/Oslo", 1, 65)).let { n -> dao.getAll().first { it.id == n } } }
        // Bergen has no cached forecast and the server is stopped, so selecting it can only end in
        // an error.
        vm.selectLocation(bergen)
        until("error") { shown?.location?.id == bergen.id && shown?.error != null }
    }
}

/*
 * Drives MainActivity under Robolectric by walking the view tree and clicking buttons found by
 * their text. The first test starts with nothing saved and visits each Screen entry. The second
 * uses a local MetNoServer and the shadow geocoder to search, pick, select and remove places while
 * the forecast's zone follows the selection. The third denies the location permission. Every step
 * idles the main looper with short sleeps so posted work reaches the views before they are read.
 */
package unnamed

import android.content.pm.PackageManager
import android.location.Address
import android.widget.EditText
import fr.sydetia.almanach.AlmanachApp
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import fr.sydetia.almanach.MainActivity
import fr.sydetia.almanach.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen: it opens on the forecast, which with no place saved leads to adding one, and each entry reaches its screen. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Builds a depth-first list of a view and all its descendants, parent before children, so
     * first() finds the earliest match in layout order.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test fun launchesToFirstScreenAndReachesEachDestination() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)!!
        // Three rounds of idling and sleeping let posted updates land before the texts are
        // collected.
        fun shown(): List<String> { repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }; return views(root).mapNotNull { (it as? TextView)?.text?.toString() } }
        fun click(label: Int) { views(root).first { it is Button && it.text == activity.getString(label) }.performClick() }
        // With no saved place, the forecast screen shows the no-place text and an add button that
        // leads to the places screen.
        assertTrue(activity.getString(R.string.forecast_no_place) in shown())
        click(R.string.forecast_add_place)
        assertTrue(activity.getString(R.string.places_use_location) in shown())
        for (s in Screen.entries) {
            click(s.title)
            val texts = shown()
            // Each screen is recognised by one text it shows; for screens not listed, their own
            // title is the marker.
            val mark = when (s) {
                Screen.FORECAST -> R.string.forecast_no_place
                Screen.PLACES -> R.string.places_saved
                Screen.SETTINGS -> R.string.settings_units
                else -> s.title
            }
            // The sky screens show their title under the entry of the same name.
            assertTrue("$s: $texts", texts.count { it == activity.getString(mark) } == if (mark == s.title) 2 else 1)
        }
    }

    /** On the places screen, a search result is picked and selected, another saved place selected, one removed; the forecast names the zone. */
    @Test fun placesPickSelectRemoveAndTheForecastsZone() {
        val server = MetNoServer()
        System.setProperty("almanach.metno.base", server.start())
        val app = RuntimeEnvironment.getApplication() as AlmanachApp
        // The one saved place starts in America/Toronto, so the later switch to Europe/Paris shows
        // that the forecast follows the selected place.
        runBlocking { app.getRepository().forecastDao.insert(Place(0, "Québec", "Canada", 46.81, -71.21, "America/Toronto", false, 0)) }
        // The shadow geocoder answers every query with this Lyon address, which the screen lists
        // as "Lyon, Rhône, France".
        shadowOf(geocoder(app)).setFromLocation(listOf(Address(Locale.FRANCE).apply {
            locality = "Lyon"; adminArea = "Rhône"; countryName = "France"; countryCode = "FR"; latitude = 45.76; longitude = 4.84
        }))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)!!
        // Polls the condition, idling the main looper every 20 ms, and fails with the step's name
        // after ten seconds.
        fun until(what: String, ok: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!ok()) { check(System.currentTimeMillis() < end) { "timed out waiting for $what" }; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        }
        fun buttons() = views(root).filterIsInstance<Button>()
        fun click(label: String) { until(label) { buttons().any { it.text == label } }; buttons().first { it.text == label }.performClick() }
        fun shows(text: String) = views(root).any { it is TextView && it.text == text }
        click(activity.getString(R.string.nav_places))
        until("search field") { views(root).any { it is EditText } }
        views(root).filterIsInstance<EditText>().single().setText("Lyon")
        click(activity.getString(R.string.places_search))
        click("Lyon, Rhône, France")
        // Picking a result saves and selects it, marks it with a leading dot, and empties the
        // search field.
        until("Lyon selected, field cleared") { shows("● Lyon") && views(root).filterIsInstance<EditText>().single().text.isEmpty() }
        click(activity.getString(R.string.nav_forecast))
        until("Lyon's zone") { shows("Europe/Paris") }
        click(activity.getString(R.string.nav_places))
        click("Québec")
        until("Québec selected") { shows("● Québec") && shows("Lyon") }
        click(activity.getString(R.string.nav_forecast))
        until("Québec's zone") { shows("America/Toronto") }
        click(activity.getString(R.string.nav_places))
        // Once Lyon's button shows, the remove button is looked up inside that same row, so only
        // Lyon's entry is removed.
        until("places") { buttons().any { it.text == "Lyon" } }
        (buttons().first { it.text == "Lyon" }.parent as ViewGroup).let { row -> views(row).first { it is Button && it.text == activity.getString(R.string.places_remove) } }.performClick()
        until("Lyon removed") { !shows("Lyon") && shows("● Québec") }
        server.stop()
    }

    /** A denied location permission shows why nothing is added. */
    @Test fun useMyLocationDeniedShowsTheMessage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)!!
        fun shown(): List<String> { repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }; return views(root).mapNotNull { (it as? TextView)?.text?.toString() } }
        fun click(label: Int) { shown(); views(root).first { it is Button && it.text == activity.getString(label) }.performClick() }
        click(R.string.forecast_add_place)
        click(R.string.places_use_location)
        // Robolectric records the request instead of showing a dialog. Answering DENIED for every
        // requested permission plays the user's refusal.
        val asked = shadowOf(activity).lastRequestedPermission!!
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(activity.getString(R.string.notif_denied_info) in shown())
    }
}

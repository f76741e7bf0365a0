/*
 * Drives MainActivity's settings and forecast screens under Robolectric. The dark theme and an
 * accent must change colours at once and survive a new activity, °F must convert the shown
 * temperature, and export then import through activity results must restore the saved places.
 * Views are found by walking the tree from the content root, and idle pumps the main looper five
 * times with short sleeps after each click so posted work reaches the views.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import fr.sydetia.almanach.AlmanachApp
import fr.sydetia.almanach.MainActivity
import fr.sydetia.almanach.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The settings screen's theme, accent and temperature unit reach the screens at once and stay. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private lateinit var activity: MainActivity
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    private fun all() = views(activity.findViewById<View>(android.R.id.content)!!)
    private fun click(label: String) { all().first { it is Button && it.text == label }.performClick(); idle() }
    /**
     * Each launch builds a new MainActivity and replaces the field, so helpers read the newest
     * one. The second launch in the theme test shows that the choices were stored, not only held
     * by the old activity.
     */
    private fun launch(screen: Screen) { activity = Robolectric.buildActivity(MainActivity::class.java).setup().get(); idle(); click(activity.getString(screen.title)) }
    private fun title() = all().first { it is TextView && it.text == activity.getString(R.string.settings_units) } as TextView
    /**
     * The first view in layout order with a GradientDrawable background is taken as the surface,
     * and its fill colour is read.
     */
    private fun surface() = (all().first { it.background is GradientDrawable }.background as GradientDrawable).color!!.defaultColor

    @Test fun darkThemeAndAccentShowAtOnceAndStay() {
        launch(Screen.SETTINGS)
        assertEquals(0xFFFEF7FF.toInt(), surface())
        // A text with no colour of its own is in the surface's content colour, on light and dark alike.
        fun plain() = (all().first { it is TextView && it.text == activity.getString(R.string.backup_export) } as TextView).currentTextColor
        assertEquals(0xFF1D1B20.toInt(), plain())
        click(activity.getString(R.string.theme_dark))
        val accent = AccentPalette.accents[0].color
        // The accent button is found by its fill matching the first palette colour.
        all().first { it is Button && (it.background as? GradientDrawable)?.color?.defaultColor == accent }.performClick()
        idle()
        for (run in 0..1) {
            if (run == 1) launch(Screen.SETTINGS)
            assertEquals(0xFF141218.toInt(), surface())
            assertEquals(accent, title().currentTextColor)
            assertEquals(0xFFE6E0E9.toInt(), plain())
            assertTrue(all().any { it is Button && it.text == "● " + activity.getString(R.string.theme_dark) })
        }
    }

    @Test fun fahrenheitShowsTheForecastInFahrenheit() {
        val server = MetNoServer()
        System.setProperty("almanach.metno.base", server.start())
        val app = RuntimeEnvironment.getApplication() as AlmanachApp
        runBlocking { app.getRepository().forecastDao.insert(Place(0, "Lyon", "France", 45.764, 4.8357, "Europe/Paris", false, 0)) }
        fun now(): Int {
            for (i in 0..300) {
                // Takes the first number followed by "° ·" in any text view, idling between tries,
                // up to 301 times before failing.
                all().firstNotNullOfOrNull { Regex("(-?\\d+)° ·").find((it as? TextView)?.text ?: "") }?.let { return it.groupValues[1].toInt() }
                idle()
            }
            error("no forecast")
        }
        launch(Screen.FORECAST)
        val celsius = now()
        click(activity.getString(Screen.SETTINGS.title))
        click("°F")
        // On return, the reading must be about celsius × 1.8 + 32. For example, a shown 10 °C may
        // be 9.5 to 10.5, that is 49.1 to 50.9 °F, shown as 49 to 51 against an expected 50.
        click(activity.getString(Screen.FORECAST.title))
        // Both readings are whole degrees: half a degree C is 0.9 °F, plus the °F rounding, at most 1.4 apart.
        assertEquals(celsius * 1.8 + 32, now().toDouble(), 1.5)
        server.stop()
    }

    @Test fun exportThenImportBringsThePlacesBack() {
        val dao = (RuntimeEnvironment.getApplication() as AlmanachApp).getRepository().forecastDao
        runBlocking { dao.insert(Place(0, "Lyon", "France", 45.764, 4.8357, "Europe/Paris", false, 0)) }
        fun names() = runBlocking { dao.getAll() }.map { it.name }
        val saved = names()
        // createTempFile makes the file, so it is deleted to leave only a free path for the export
        // to write.
        val file = File.createTempFile("backup", ".zip").also { it.delete() }
        fun pick(label: Int) {
            all().first { it is TextView && it.text == activity.getString(label) }.performClick(); idle()
            // The document picker is answered by hand: the started intent comes back with
            // RESULT_OK and the temp file's Uri as the chosen document.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            idle()
        }
        launch(Screen.SETTINGS)
        pick(R.string.backup_export)
        // Idles up to 101 times while the latest toast differs, then asserts once.
        fun toast(text: String) { for (i in 0..100) if (ShadowToast.getTextOfLatestToast() != text) idle(); assertEquals(text, ShadowToast.getTextOfLatestToast()) }
        toast(activity.getString(R.string.backup_done))
        // Lyon is replaced by Oslo, so only the import can bring Lyon back.
        runBlocking { dao.getAll().forEach { dao.delete(it.id) }; dao.insert(Place(0, "Oslo", "Norway", 59.9, 10.7, "Europe/Oslo", false, 1)) }
        pick(R.string.backup_import)
        // The confirm button lives in the dialog's own window, so it is searched from the dialog's
        // decor view, not the activity.
        fun confirm() { views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is Button && it.text == activity.getString(R.string.backup_import_confirm) }.performClick(); idle() }
        confirm()
        for (i in 0..100) if (names() != saved) idle()
        assertEquals(listOf("Lyon"), names())
        // A file that is no zip: the error toast, and the places stay.
        file.writeText("not a zip")
        pick(R.string.backup_import)
        confirm()
        // A text file ends in the failure toast, which carries the reason places.json missing.
        toast(activity.getString(R.string.backup_import_failed, "places.json missing"))
        assertEquals(listOf("Lyon"), names())
    }
}

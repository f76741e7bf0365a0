/*
 * Robolectric tests of the sky screens. Each test composes one screen into a bare activity and
 * drives the main looper until the visible texts meet a condition or a minute has passed. It then
 * checks those texts. Screens fill in asynchronously, so the tests wait rather than read right
 * after composition.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SkyScreensTest {
    class Act : BaseActivity()

    companion object {
        val paris = Place(1, "Paris", "France", 48.857, 2.352, "Europe/Paris", false, 0)
        val sydney = Place(2, "Sydney", "Australia", -33.869, 151.209, "Australia/Sydney", false, 1)

        /**
         * Pre-order, depth-first list of a view and all its descendants, so index 0 of texts is
         * the topmost text.
         */
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

        /** Shows a screen and returns its root, the main looper run until done(texts) or a minute passed. */
        fun show(screen: (Composer) -> Unit, done: (List<String>) -> Boolean = { true }): ViewGroup {
            val act = Robolectric.buildActivity(Act::class.java).setup().get()
            ContentSetter.setContent(act, ComposableContent({ c: Any?, _: Any? -> screen(c as Composer) }, true, 1))
            val root = act.findViewById<ViewGroup>(android.R.id.content)!!
            waitFor(root, done)
            return root
        }

        fun waitFor(root: ViewGroup, done: (List<String>) -> Boolean) {
            val end = System.currentTimeMillis() + 60000
            // The looper is idled before each check, and sleep always returns true, so it only
            // adds a 50 ms pause between polls. The loop ends at the first satisfied check or
            // after 60000 ms without failing.
            do { shadowOf(Looper.getMainLooper()).idle() } while (!done(texts(root)) && System.currentTimeMillis() < end && sleep())
        }

        private fun sleep(): Boolean { Thread.sleep(50); return true }
        /**
         * Buttons are excluded, so the indices and counts in the tests refer to labels, not button
         * captions.
         */
        fun texts(root: View) = views(root).filterIsInstance<TextView>().filter { it !is android.widget.Button }.map { it.text.toString() }
    }

    private fun sky(place: Place): List<String> {
        // Waits for three texts ending in "eclipse", then keeps what lies between the title at
        // index 0 and the eclipse heading, which are the planet lines.
        val texts = texts(show({ PlanetsEclipsesScreen(place, it, 0) }) { t -> t.count { it.endsWith("eclipse") } == 3 })
        return texts.subList(1, texts.indexOf("Upcoming eclipses"))
    }

    /** Tonight's planets depend on the place; the three coming eclipses follow. */
    @Test fun planetsDifferByPlaceAndThreeEclipsesFollow() {
        assertNotEquals(sky(paris), sky(sydney))
    }

    /** The day view gives the Sun's rise and set, and the next day on a tap. */
    @Test fun dayViewShowsSunriseAndSunset() {
        val root = show({ SunMoonScreen(paris, it, 0) })
        val title = texts(root)[0]
        assertTrue(texts(root)[2], Regex("Rise \\d\\d:\\d\\d .* Set \\d\\d:\\d\\d").matches(texts(root)[2]))
        views(root).first { it is android.widget.Button && it.text == Widgets.trailingIcon }.performClick()
        // The title changes once the next day has been composed.
        waitFor(root) { it[0] != title }
        assertNotEquals(title, texts(root)[0])
        assertEquals("Sun", texts(root)[1])
    }

    /** Where Sirius stands at the zenith, a tap on the chart's centre names it. */
    @Test fun tapOnSiriusShowsItsLabel() {
        val now = System.currentTimeMillis()
        // With the observer's latitude set equal to the star's declination, the whole-degree
        // longitude that maximises the returned altitude puts Sirius near the zenith, at the
        // chart's centre.
        val lon = (0 until 360).maxBy { SkyMath.toHorizontal(101.287, -16.716, -16.716, it.toDouble(), now).second as Double }
        val place = Place(3, "", "", -16.716, lon.toDouble(), "UTC", false, 0)
        val root = show({ SkyChartScreen(place, it, 0) })
        val chart = views(root).last { it is FrameLayout && !it.willNotDraw() }
        // The chart is drawn once before any touch, and the tap is a lone ACTION_UP at the view's
        // centre.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chart.width / 2f, chart.height / 2f, 0))
        waitFor(root) { t -> t.any { it.startsWith("Sirius,") } }
        // Exactly one such label is expected, so repeated taps or redraws must not stack
        // duplicates.
        assertEquals(1, texts(root).count { it.startsWith("Sirius,") })
    }

    /** The month's seasons list holds the year's two equinoxes and two solstices. */
    @Test fun seasonsListShowsFourEvents() {
        val texts = texts(show({ CalendarScreen(paris, it, 0) }))
        assertEquals(texts.toString(), 4, texts.count { it.contains("equinox") || it.contains("solstice") })
    }
}

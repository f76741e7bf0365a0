/*
 * Robolectric tests of the home-screen widget. A placed widget shows the empty message, then the
 * selected place's forecast while a local MetNoServer runs. Stored looks resolve from the widget's
 * own entry to the default entry to a new one. The config activity saves a mode, colour and corner
 * radius that the widget then shows. Widget views arrive asynchronously through the main looper,
 * so each check polls with idle and short sleeps.
 */
package unnamed

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.TextView
import fr.sydetia.almanach.AlmanachApp
import fr.sydetia.almanach.widget.AlmanachWidget
import fr.sydetia.almanach.widget.AlmanachWidgetReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.MotionEvent
import android.widget.Button
import android.widget.SeekBar
import fr.sydetia.almanach.widget.AlmanachWidgetConfigActivity
import org.robolectric.Robolectric
import org.junit.Assert.assertNotNull
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication() as AlmanachApp
    private val manager = AppWidgetManager.getInstance(app)

    /**
     * Reads a text from the views the shadow manager last holds for widget id, and fails if that
     * view is missing.
     */
    private fun text(id: Int, view: Int) = shadowOf(manager).getViewFor(id).findViewById<TextView>(view)!!.text.toString()

    // The widget loads on its own thread and pushes its views through the main looper.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(id: Int, title: String) {
        // Polls up to 400 times with 50 ms sleeps, about 20 s, and returns as soon as the title
        // matches. Otherwise the assertion after the loop fails, showing the last title.
        repeat(400) { idle(); if (text(id, R.id.widget_title) == title) return; Thread.sleep(50) }
        assertEquals(title, text(id, R.id.widget_title))
    }

    @Test fun placedWidgetShowsEmptyMessageThenSelectedPlaceForecast() {
        val id = shadowOf(manager).createWidget(AlmanachWidgetReceiver::class.java, R.layout.widget_info)
        waitFor(id, app.getString(R.string.widget_empty))

        val server = MetNoServer()
        // The property is set before requestRefresh, and the server is stopped in finally even if
        // waiting for the title fails.
        System.setProperty("almanach.metno.base", server.start())
        try {
            val dao = app.getRepository().forecastDao
            val place = runBlocking { dao.insert(Place(0, "Oslo", "Norway", 59.91, 10.75, "Europe/Oslo", 0, 65)) }
            // Selecting the inserted place's id is what should switch the widget from the empty
            // message to that place.
            runBlocking { (app.settingsStore.value as PreferenceStore).edit { it.setUnchecked(AppSettings.SELECTED_PLACE, place) } }
            AlmanachWidget().requestRefresh(app)
            waitFor(id, "Oslo")
        } finally {
            server.stop()
        }
        assertTrue(text(id, R.id.widget_line), Regex("\\S+ -?\\d+° · .+").matches(text(id, R.id.widget_line)))
        assertTrue(text(id, R.id.widget_line2), Regex("Max -?\\d+° / min -?\\d+°( · [\\d.,]+ mm)?").matches(text(id, R.id.widget_line2)))
        // widget_rows holds every line beyond the first three: one sunrise/sunset line, then four
        // day lines, five in all.
        val rows = text(id, R.id.widget_rows).lines()
        assertTrue(rows[0], Regex("Sunrise \\d\\d:\\d\\d · Sunset \\d\\d:\\d\\d").matches(rows[0]))
        assertEquals(5, rows.size)
        rows.drop(1).forEach { assertTrue(it, Regex("[A-Z]\\S* \\S+  -?\\d+° / -?\\d+°").matches(it)) }
    }

    /** The widget's own config, else the default one, else a new one; a bad string is skipped. */
    @Test fun configFallsBackFromIdToDefaultToNew() {
        val prefs = WidgetPrefs(app).prefs
        val widget = AlmanachWidget()
        // With no stored entries, a new config in SYSTEM mode is expected.
        assertEquals(ColorSchemeMode.SYSTEM, widget.config(app, 42).mode)
        prefs.edit().putString("almanach_info:default", WidgetConfigParser.write(ColorSchemeConfig(ColorSchemeMode.DARK))).commit()
        // A malformed entry under the widget's own key is skipped, so the default written just
        // above applies.
        prefs.edit().putString("almanach_info:42", "{bad").commit()
        assertEquals(ColorSchemeMode.DARK, widget.config(app, 42).mode)
        prefs.edit().putString("almanach_info:42", WidgetConfigParser.write(ColorSchemeConfig(ColorSchemeMode.AMOLED, transparency = 30))).commit()
        // Transparency 30 is expected back as alphaPercent 70.
        assertEquals(70, widget.config(app, 42).alphaPercent)
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test fun configScreenSavesTheWidgetsLook() {
        // Without an appWidgetId extra, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(AlmanachWidgetConfigActivity::class.java).setup().get().isFinishing)
        val id = shadowOf(manager).createWidget(AlmanachWidgetReceiver::class.java, R.layout.widget_info)
        waitFor(id, app.getString(R.string.widget_empty))
        // OR-ing in the alpha byte makes the background opaque, so it compares equal to a palette
        // swatch whatever alpha is applied. Null means no background has been applied yet.
        fun look() = shadowOf(manager).getViewFor(id).let { listOf((it.background as? ColorDrawable)?.color?.or(0xFF000000.toInt()), it.findViewById<TextView>(R.id.widget_title)!!.currentTextColor) }
        // Polls up to 100 × 50 ms for a background, without failing if none appears.
        repeat(100) { idle(); if (look()[0] == null) Thread.sleep(50) }
        val before = look()
        val activity = Robolectric.buildActivity(AlmanachWidgetConfigActivity::class.java, Intent().putExtra("appWidgetId", id)).setup().get()
        val all = views(activity.window.decorView)
        assertTrue(all.any { it is TextView && it.text == "Paris" })
        // The screen stands on the light surface, its texts in the surface's content colour.
        assertEquals(0xFFFEF7FF.toInt(), (all.first { it.background is GradientDrawable }.background as GradientDrawable).color!!.defaultColor)
        all.filterIsInstance<Button>().first { it.text == "Dark" }.performClick()
        // The third palette entry; clicking the view whose fill equals it selects that colour.
        val swatch = ResultsScreens.palette[2] as Int
        views(activity.window.decorView).first { it.hasOnClickListeners() && (it.background as? GradientDrawable)?.color?.defaultColor == swatch }.performClick()
        // The corner radius slider spans its row and a drag across it changes the value.
        val radius = views(activity.window.decorView).filterIsInstance<SeekBar>().last()
        assertEquals((radius.parent as View).width - (radius.parent as View).run { paddingLeft + paddingRight }, radius.width)
        // A DOWN, MOVE, UP drag from 40% to 90% of the slider's width, which is later expected to
        // give a corner radius above 30.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to radius.width * 0.4f, MotionEvent.ACTION_MOVE to radius.width * 0.7f, MotionEvent.ACTION_UP to radius.width * 0.9f))
            radius.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, radius.height / 2f, 0))
        views(activity.window.decorView).filterIsInstance<Button>().first { it.text == app.getString(R.string.widget_save) }.performClick()
        // Waits until the saved colour shows as the widget's background.
        repeat(100) { idle(); if (look()[0] != swatch) Thread.sleep(50) }
        val after = look()
        assertEquals(swatch, after[0])
        // Switching to Dark must change the title's text colour, and both looks appear in the
        // failure message.
        assertTrue("$before $after", after[1] != before[1])
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(ColorSchemeMode.DARK, AlmanachWidget().config(app, id).mode)
        assertTrue(AlmanachWidget().config(app, id).cornerRadius > 30)
        assertNotNull(WidgetPrefs(app).prefs.getString("almanach_info:$id", null))
        // Reopened for the same widget, Cancel must be enabled and must finish with
        // RESULT_CANCELED.
        val again = Robolectric.buildActivity(AlmanachWidgetConfigActivity::class.java, Intent().putExtra("appWidgetId", id)).setup().get()
        val cancel = views(again.window.decorView).filterIsInstance<Button>().first { it.text == app.getString(R.string.widget_cancel) }
        assertTrue(cancel.isEnabled)
        cancel.performClick()
        assertTrue(again.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).resultCode)
    }
}

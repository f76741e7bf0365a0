/*
 * Builds the widget configuration screen: ConfigScreen puts ResultsScreen inside the theme locals
 * and a surface, and hands it the preview lines plus cancel and save callbacks. The lambda classes
 * below are ResultsScreen's chip, swatch, slider, toggle and save callbacks. They share one
 * MutableValue holding a ColorSchemeConfig, and each edit swaps in a whole new config built with
 * copy, so the fields not being changed carry over. Save stores the config as JSON under
 * "kind:appWidgetId", redraws that widget, returns RESULT_OK and closes the activity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import fr.sydetia.almanach.widget.AlmanachWidgetConfigActivity

/** Colours of the configuration screen's swatches and section titles. */
class ColorPalette(@JvmField val textColor: Long, @JvmField val swatchBackground: Long, @JvmField val selectedBorder: Long, @JvmField val unselectedBorder: Long)

/** The widget configuration screen: ResultsScreen on the app's surface, over the preview lines of the widget. */
class ConfigScreen(private val activity: AlmanachWidgetConfigActivity, private val config: ColorSchemeConfig, private val store: WidgetPrefs) :
    Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        val c = composer as ComposerImpl
        val widget = activity.widget
        // Night mode comes from the system UI mode bits, and the scheme is built in SYSTEM mode
        // around the widget's default accent, so the screen follows the device theme rather than
        // any stored app theme.
        val dark = (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val scheme = createScheme(ThemeMode.SYSTEM, widget.getDefaultAccent(), dark)
        // Ids are the lines InfoGlanceWidget can hide; the rows have no preview text and show as a bar.
        val items = listOf(
            ResultItem("title", activity.previewPlace, activity.previewPlace),
            ResultItem("current", activity.previewTitle, activity.previewTitle),
            ResultItem("summary", activity.previewMessage, activity.previewMessage),
            ResultItem("rows", activity.getString(R.string.widget_sun_times, "—", "—"), null),
        )
        // Cancel closes the activity without setting a result.
        val cancel = object : Function0<Any?> { override fun invoke(): Any? = activity.finish() }
        val save = object : Function1<Any?, Any?> {
            override fun invoke(p1: Any?): Any? {
                // commit writes synchronously, so the new config is stored before updateAll below
                // redraws the widget.
                store.prefs.edit().putString(widget.getKind() + ":" + activity.appWidgetId, WidgetConfigParser.write(p1 as ColorSchemeConfig)).commit()
                widget.updateAll(activity, intArrayOf(activity.appWidgetId), null)
                // The result carries appWidgetId back, as the platform expects when a widget
                // configuration activity finishes.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("appWidgetId", activity.appWidgetId))
                activity.finish()
                return Unit
            }
        }
        // The nested provides make both ThemeColors and ColorPalette readable by everything
        // ResultsScreen composes.
        c.provide(ThemeLocal.current, ThemeColors(scheme)) {
            c.provide(DimensionLocal.current, ColorPalette(scheme.onSurface, scheme.surfaceColor, scheme.primary, scheme.onSurfaceVariant)) {
                Surface.surface(Sizing.fillMaxSize, scheme.surfaceColor, scheme.onSurface, c) {
                    ResultsScreens.ResultsScreen(config, items, activity.items, "", widget.getDefaultAccent(), cancel, save, c as UiComposer, 0)
                }
            }
        }
        return Unit
    }
}

/**
 * Reads the current config, applies the change and writes the result back in one step. Every
 * callback below goes through it.
 */
private fun edit(state: MutableValue, change: (ColorSchemeConfig) -> ColorSchemeConfig) = state.setValue(change(state.getValue() as ColorSchemeConfig))

/**
 * A selected chip is marked by a leading check mark, e.g. "✓ Dark".
 */
private fun chip(composer: Any?, label: String, selected: Boolean, onClick: () -> Unit) =
    Views.button(composer, object : Function0<Any?> { override fun invoke(): Any? = onClick() }, null, true, if (selected) "✓ $label" else label, null)

private fun swatch(composer: Any?, color: Int?, selected: Boolean, enabled: Boolean, onClick: () -> Unit) =
    ResultsScreens.ColorSwatch(color, selected, enabled, object : Function0<Any?> { override fun invoke(): Any? = onClick() }, composer as UiComposer, 0, 0)

/** The chip rows of ResultsScreen: 0 mode, 1 accent, 2 background, 3 text colour, 4 font. */
class StateLambda(private val state: MutableValue, private val kind: Int) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        val config = state.getValue() as ColorSchemeConfig
        when (kind) {
            // Chip labels come from the enum names, e.g. AMOLED shows as "Amoled".
            0 -> ColorSchemeMode.entries.forEach { m -> chip(composer, m.name.lowercase().replaceFirstChar(Char::uppercase), config.mode == m) { edit(state) { it.copy(mode = m) } } }
            // An accent swatch is selected when the stored seed equals its colour. A null seed
            // selects none.
            1 -> AccentPalette.accents.forEach { a -> val color = (a as Accent).color; swatch(composer, color, config.seed == color, false) { edit(state) { it.copy(seed = color) } } }
            2 -> ResultsScreens.palette.forEach { color -> swatch(composer, color as Int?, config.primaryOverride == color, false) { edit(state) { it.copy(primaryOverride = color) } } }
            // Only the text-colour swatches are built with enabled set to true.
            3 -> ResultsScreens.fallbackPalette.forEach { color -> swatch(composer, color as Int?, config.surfaceOverride == color, true) { edit(state) { it.copy(surfaceOverride = color) } } }
            else -> ProgressData.Font.entries.forEach { f ->
                chip(composer, f.name.lowercase().replace('_', '-'), config.lineWidth == f.ordinal) { edit(state) { it.copy(lineWidth = f.ordinal) } }
            }
        }
        return Unit
    }
}

/** The override swatches (kind 8): each sets the accent. */
class ListStateLambda(private val kind: Int, private val overrides: List<*>, private val state: MutableValue) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // Each colour in overrides is compared with the current seed, and tapping one replaces the
        // seed.
        overrides.forEach { color -> swatch(composer, color as Int?, (state.getValue() as ColorSchemeConfig).seed == color, false) { edit(state) { it.copy(seed = color) } } }
        return Unit
    }
}

/** The sliders: 9 the fade (shown as 100 - transparency), 10 the corner radius. */
class StateCallback(private val state: MutableValue, private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // The slider's float is rounded to a whole number, e.g. 37.6 becomes 38.
        val value = Math.round(p1 as Float)
        // Kind 9 shows opacity, so it stores its inverse: a value of 80 sets transparency 20,
        // which gives alphaPercent 80. Any other kind sets the corner radius directly.
        edit(state) { if (kind == 9) it.copy(transparency = 100 - value) else it.copy(cornerRadius = value) }
        return Unit
    }
}

/** A line's toggle (kind 22): with no set yet every line was shown. */
class ListItemStateLambda(private val items: List<*>, private val item: ResultItem, private val state: MutableValue, private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        edit(state) { c ->
            val shown = c.visibleIds ?: items.map { (it as ResultItem).id }.toSet()
            c.copy(visibleIds = if (p1 as Boolean) shown + item.id else shown - item.id)
        }
        return Unit
    }
}

/** Save: hands the edited config to the screen's callback. */
class CallbackStateLambda(private val predicate: Function1<Any?, Any?>, private val state: MutableValue, private val kind: Int) : Function0<Any?> {
    /**
     * Passes the current config to the save callback, which ConfigScreen's save writes out.
     */
    override fun invoke(): Any? = predicate.invoke(state.getValue())
}

// Restart blocks of ResultsScreens' composables; the stand-in recomposes whole contents, so they are only kept.
class ResultsScreenRecompose(vararg @JvmField val args: Any?)
class TextRecompose(vararg @JvmField val args: Any?)
class IndexedRecompose(vararg @JvmField val args: Any?)
class ColorSwatchRecompose(vararg @JvmField val args: Any?)

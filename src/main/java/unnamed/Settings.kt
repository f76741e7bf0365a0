/*
 * The app's settings sit in one preference store per Context, reached through the settings
 * extension. AppSettings.from turns raw Preferences into typed values, falling back to defaults
 * for missing, mistyped or unknown entries; SettingsState exposes that mapping as a Flow and
 * writes one key at a time, while SettingsLoader reads a single snapshot. The enums and the accent
 * palette bound the values a setting may take, and ThemeFactory forwards dialog, lambda and
 * colour-scheme calls to their helpers.
 */
package unnamed

import android.content.Context
import fr.sydetia.almanach.AlmanachApp
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * properties supplies the KProperty that the delegate's getValue takes alongside the Context.
 */
object DataStores {
    // CommonUtils is the PreferencesSerializer.
    @JvmField val settingsDelegate = StoreDelegate("settings") { CommonUtils(0) }
    @JvmField val properties: Array<KProperty<*>> = arrayOf(Context::settings)
}

val Context.settings: PreferenceStore get() = DataStores.settingsDelegate.getValue(this, DataStores.properties[0])

enum class TemperatureUnit(@JvmField val symbol: String) { C("°C"), F("°F") }
enum class SpeedUnit(@JvmField val symbol: String) { KMH("km/h"), MPH("mph"), MS("m/s"), KN("kn") }
enum class PrecipitationUnit { MM, IN }
/**
 * SettingsLambda indexes its list of theme names by ordinal, so this order must match that list.
 */
enum class ThemeMode { SYSTEM, LIGHT, DARK, AMOLED }

class Accent(@JvmField val color: Int)

object AccentPalette {
    /**
     * The stored accent is an index into this list, so reordering it changes what saved indices
     * point to; index 3 is the default.
     */
    @JvmField val accents: List<Accent> = listOf(
        Accent(0xFFC62828.toInt()), Accent(0xFFEF6C00.toInt()), Accent(0xFF2E7D32.toInt()),
        Accent(0xFF1565C0.toInt()), Accent(0xFF6A1B9A.toInt()), Accent(0xFF00796B.toInt()),
    )
}

class Units(@JvmField val temperatureUnit: TemperatureUnit, @JvmField val speedUnit: SpeedUnit, @JvmField val precipitationUnit: PrecipitationUnit)

/** The settings as stored: enums by name, the accent by its index in the palette (blue unless set). */
class AppSettings(@JvmField val theme: ThemeMode, @JvmField val accent: Int, @JvmField val units: Units, @JvmField val selectedPlaceId: Long?) {
    companion object {
        /**
         * These key names are what is stored; renaming one leaves its saved value unread.
         */
        @JvmField val THEME = PrefKey("theme")
        @JvmField val ACCENT = PrefKey("accent")
        @JvmField val TEMPERATURE_UNIT = PrefKey("temperature_unit")
        @JvmField val SPEED_UNIT = PrefKey("speed_unit")
        @JvmField val PRECIPITATION_UNIT = PrefKey("precipitation_unit")
        /** The place the forecast screen and the widget show. */
        @JvmField val SELECTED_PLACE = PrefKey("selected_place")

        /**
         * The stored value must be a String naming a constant; an absent key, another type or an
         * unknown name such as "KELVIN" yields the default.
         */
        private inline fun <reified E : Enum<E>> Preferences.enum(key: PreferencesKey, default: E) =
            (this[key] as? String)?.let { n -> enumValues<E>().firstOrNull { it.name == n } } ?: default

        /**
         * An accent that isn't an Int in 0..5 falls back to 3, e.g. a stored 7 reads as 3; a
         * selected place that isn't a Long reads as null.
         */
        @JvmStatic fun from(p: Preferences) = AppSettings(
            p.enum(THEME, ThemeMode.SYSTEM), (p[ACCENT] as? Int)?.takeIf { it in AccentPalette.accents.indices } ?: 3,
            Units(p.enum(TEMPERATURE_UNIT, TemperatureUnit.C), p.enum(SPEED_UNIT, SpeedUnit.KMH), p.enum(PRECIPITATION_UNIT, PrecipitationUnit.MM)),
            p[SELECTED_PLACE] as? Long,
        )
    }
}

/** The settings screen's state: the settings as they change, and a write of one of them. */
class SettingsState(private val store: PreferenceStore) {
    @JvmField val flow: Flow<AppSettings> = store.data.map { AppSettings.from(it) }

    /**
     * setUnchecked doesn't check types, so callers must write the forms from reads: enum names as
     * String, the accent as Int, the place id as Long.
     */
    fun set(scope: CoroutineScope, key: PreferencesKey, value: Any?) = scope.launch { store.edit { it.setUnchecked(key, value) } }
}

/** Reads the settings once (the widget runs it blocking). */
class SettingsLoader(private val app: AlmanachApp, completion: Continuation?, private val kind: Int) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * 0 before the read starts, 1 once it has been started.
     */
    private var label = 0

    override fun create(value: Any?, completion: Continuation) = SettingsLoader(app, completion, kind)

    /**
     * Each call builds a fresh instance with the given continuation and runs it.
     */
    override fun invoke(p1: Any?, p2: Any?) = (create(p1, p2 as Continuation) as SettingsLoader).invokeSuspend(Unit)

    /**
     * throwOnFailure rethrows a failed resumption; on a resumption label is already 1, so the
     * read's result is returned as it stands.
     */
    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        if (label == 1) return result
        label = 1
        return callSuspend(this) { AppSettings.from((app.settingsStore.value as PreferenceStore).data.first()) }
    }
}

/** Static holder shared with other libraries' helpers. */
object ThemeFactory {
    // Compose: rememberComposableLambda and material3 AlertDialog (ComposeUiViews.kt).
    @JvmStatic fun composableLambda(key: Int, block: Any, composer: Composer) = ComposableLambdas.rememberLambda(key, block, composer)
    /**
     * Only the dismiss and confirm actions, modifier, dismiss button, title, text and composer
     * reach Dialogs.showDialog; the shape, colours, properties and change flags are dropped.
     */
    @JvmStatic fun showDialog(onDismiss: Any?, confirmButton: Any?, modifier: Any?, dismissButton: Any?, title: Any?, text: Any?, shape: Any?,
                              containerColor: Long, iconColor: Long, titleColor: Long, textColor: Long, properties: Any?,
                              composer: Composer, changed: Int, defaults: Int) =
        Dialogs.showDialog(onDismiss, confirmButton, modifier, dismissButton, title, text, composer)
    // The app's colour scheme of a theme mode (Theme.kt).
    @JvmStatic fun createScheme(mode: ThemeMode, seed: Int, isDark: Boolean) = unnamed.createScheme(mode, seed, isDark)
}

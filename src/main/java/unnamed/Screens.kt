/*
 * Three screens draw onto a ComposerImpl by calling line and button in order, reading the view
 * model's StateValues and the settings store through c.collect, while c.keep holds objects such as
 * the settings state, the query text and a coroutine scope across redraws. ForecastScreen formats
 * the selected place's ForecastState in the units taken from the settings. PlacesScreen sends
 * queries, picks and the location-permission answer back to the view model. SettingsScreen writes
 * each unit choice to the store by its enum name.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle as DayStyle
import kotlin.math.roundToInt

/**
 * The cast holds only if a ThemeColors was provided under ThemeLocals.LocalThemeColors above the
 * screen.
 */
private fun ComposerImpl.styles() = consume(ThemeLocals.LocalThemeColors) as ThemeColors
/**
 * The args fill the resource's placeholders in order, through the composer's own context.
 */
private fun ComposerImpl.string(id: Int, vararg args: Any?) = context.getString(id, *args)

/** The forecast of the selected place, in the units of the settings; with no place saved, the way to add one. */
fun ForecastScreen(c: ComposerImpl, vm: MainViewModel, addPlace: () -> Unit) {
    // Passing the current value as the initial one lets the first draw show the state without
    // waiting for an emission.
    val state = c.collect(vm.selectedForecast, vm.selectedForecast.value) as ForecastState?
    val places = c.collect(vm.listState.items, vm.listState.items.value) as List<*>
    val loading = c.collect(vm.isLoading, false) == true
    // The SettingsState is kept so its flow isn't rebuilt on each redraw; until the store emits,
    // collect yields null and the defaults °C, km/h and mm apply.
    val units = (c.collect(c.keep { SettingsState(c.context.settings) }.flow, null) as AppSettings?)?.units
        ?: Units(TemperatureUnit.C, SpeedUnit.KMH, PrecipitationUnit.MM)
    val place = state?.location
    // With no place selected, the add prompt shows only when the list is empty; with places saved
    // but none selected yet, nothing is drawn until the view model picks one.
    if (place == null) {
        if (places.isEmpty()) {
            c.line(c.string(R.string.forecast_no_place))
            c.button(c.string(R.string.forecast_add_place), addPlace)
        }
        return
    }
    c.line(place.name, c.styles().headerStyle)
    c.line(place.detail)
    val zone = place.zoneId()
    ContentLambda(vm, zone, UiPalette(), 15).invoke(c, 0)
    c.button(c.string(R.string.forecast_refresh)) { vm.refresh() }
    if (loading) c.line(c.string(R.string.forecast_loading))
    // RefreshBlock keeps the old forecast on a failure, so the error can show above a forecast
    // that is still drawn.
    state.error?.let { c.line(c.string(R.string.forecast_error, it)) }
    // A place selected with no cached forecast ends the screen here, after the refresh controls.
    val forecast = state.forecast ?: return
    // fresh is false when the forecast came from the cache or was kept after a failed refresh.
    if (!state.fresh) c.line(c.string(R.string.forecast_stale))
    val temperature = { v: Double -> CommonUtils.formatTemperature(v, units.temperatureUnit) }
    val now = forecast.current
    val sign = WeatherConditions.forCode(now.weatherCode)
    c.line("${sign.glyph} ${temperature(now.temperature)} · ${sign.label}", c.styles().headerStyle)
    c.line(c.string(R.string.forecast_wind, CommonUtils.formatSpeed(now.windSpeed, units.speedUnit), now.humidity.roundToInt()))
    c.line(c.string(R.string.forecast_hours), c.styles().title)
    // Hours are formatted in the place's zone rather than the device's, on a 24-hour clock, e.g.
    // 14:00 rather than 2 PM.
    val hour = DateTimeFormatter.ofPattern("HH:mm").withZone(zone)
    // At most the first twelve hourly slots are shown, fewer if the list is shorter.
    for (s in forecast.hourly.take(12)) {
        c.line("${hour.format(Instant.ofEpochMilli(s.time))}  ${WeatherConditions.forCode(s.weatherCode).glyph} ${temperature(s.temperature)}" +
            "  ${CommonUtils.formatPrecipitation(s.precipitation, units.precipitationUnit)}")
    }
    c.line(c.string(R.string.forecast_days), c.styles().title)
    // The configuration's first locale names the weekday, e.g. SHORT gives "Mon" in English.
    val locale = c.context.resources.configuration.locales[0]
    for (d in forecast.daily) {
        c.line("${d.date.dayOfWeek.getDisplayName(DayStyle.SHORT, locale)} ${d.date.dayOfMonth}  ${WeatherConditions.forCode(d.weatherCode).glyph} " +
            "${temperature(d.high)} / ${temperature(d.low)}  ${CommonUtils.formatPrecipitation(d.precipitation, units.precipitationUnit)}")
    }
}

/** Search and pick a place, add the device's location, and the saved places to select or remove. */
fun PlacesScreen(c: ComposerImpl, vm: MainViewModel, activity: BaseActivity) {
    // The query sits in a mutable state kept across redraws, so the typed text survives each
    // redraw; StateSetter writes into it.
    val query = c.keep { SnapshotKt.mutableStateOf("") }
    val results = c.collect(vm.searchResults, vm.searchResults.value) as List<*>
    val searching = c.collect(vm.isSearching, false) == true
    val error = c.collect(vm.errorMessage, null) as String?
    val message = c.collect(vm.message, null) as String?
    val places = c.collect(vm.listState.items, vm.listState.items.value) as List<*>
    TextFields.textField(query.getValue() as String, StateSetter(query, 0), c.string(R.string.places_search_hint), c)
    c.buttons {
        // The query is trimmed and a blank one is ignored, so no search starts for spaces alone.
        c.button(c.string(R.string.places_search)) { (query.getValue() as String).trim().takeIf { it.isNotEmpty() }?.let { vm.search(it) } }
        c.button(c.string(R.string.places_use_location)) {
            // The permission prompt's answer goes to CaseInvoker 23 (granted: the fix is saved; denied: the message).
            val answer = CaseInvoker(23, vm, object : Function0<Any?> { override fun invoke() = Unit })
            val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            val granted = perms.associateWith { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
            // Either permission is enough: if coarse or fine is already granted, the answer gets
            // the map of both at once; otherwise the system prompt runs and its answer reaches the
            // same CaseInvoker.
            if (granted.containsValue(true)) answer.invoke(granted) else activity.requestPermissions(perms, answer)
        }
    }
    if (searching) c.line(c.string(R.string.places_searching))
    // The search error comes first, then the permission message; a null one is skipped.
    for (m in listOfNotNull(error, message)) c.line(m)
    // A picked result goes to vm.pick; the second action empties the query field.
    ContentLambda(ListSource { vm.pick(it as PlaceResult) }, action { query.setValue("") }, results, 0).invoke(c, 0)
    c.line(c.string(R.string.places_saved), c.styles().title)
    ContentLambda(vm, places, UiPalette(), 14).invoke(c, 0)
}

/** Theme and accent, units, and the backup section. */
fun SettingsScreen(c: ComposerImpl, activity: BaseActivity) {
    val state = c.keep { SettingsState(activity.settings) }
    ViewUtils.SettingsSection(state, c, 0)
    // Units stay null until the store emits, so no choice is marked on the first draw.
    val units = (c.collect(state.flow, null) as AppSettings?)?.units
    ViewUtils.SectionTitle(c.string(R.string.settings_units), c, 0)
    // The scope is kept, so every button's write launches on one scope across redraws.
    val scope = c.keep { EffectsKt.rememberCoroutineScope(c) }
    // Each value gets a button, the current one marked with "● "; the write stores v.name, the
    // form AppSettings.from reads back by name.
    fun <E : Enum<E>> choice(label: Int, key: PreferencesKey, values: Array<E>, current: E?, name: (E) -> String) {
        c.line(c.string(label))
        c.buttons { for (v in values) c.button((if (v == current) "● " else "") + name(v)) { state.set(scope, key, v.name) } }
    }
    choice(R.string.settings_temperature, AppSettings.TEMPERATURE_UNIT, TemperatureUnit.entries.toTypedArray(), units?.temperatureUnit) { it.symbol }
    choice(R.string.settings_wind, AppSettings.SPEED_UNIT, SpeedUnit.entries.toTypedArray(), units?.speedUnit) {
        // Knots take their label from the resources; the other speeds show their symbol.
        if (it == SpeedUnit.KN) c.string(R.string.unit_knots) else it.symbol
    }
    choice(R.string.settings_precipitation, AppSettings.PRECIPITATION_UNIT, PrecipitationUnit.entries.toTypedArray(), units?.precipitationUnit) {
        if (it == PrecipitationUnit.MM) "mm" else "in"
    }
    ViewUtils.ImagePickerSection(c.keep { ImagePickerState(activity) }, c, 0)
}

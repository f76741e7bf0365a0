// The sky screens (tonight's planets with the coming eclipses, the Sun and Moon of a day) and the
// calendar's app composables that ContentLambda calls (AppUi); the chart is in SkyChartScreens.kt, the calendar
// screen in CalendarScreen.kt. Composables over the stand-in composer in the protocol of the other composables; MainContent hands them
// the selected place.
package unnamed

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// A layout node as the other composables open one: the policy says column, row or box.
internal fun ComposerImpl.layout(policy: MeasureRules, modifier: Any?, content: () -> Unit) {
    startReusableNode()
    // The node is created on first composition and reused after that; endNode must close it once
    // the content is done.
    if (inserting) createNode(UiNode.FACTORY) else useNode()
    Updaters.set(this, UiConstants.setMeasurePolicy, policy)
    Updaters.set(this, UiConstants.setModifier, ComposedModifierKt.materialize(this, modifier))
    content()
    endNode(true)
}

/**
 * The whole screen scrolls vertically, padded 16 dp, with children 4 dp apart.
 */
internal fun ComposerImpl.screen(content: () -> Unit) = layout(ColumnPolicy(LayoutHelpers.spacedBy(4f), null),
    LayoutHelpers.paddingAll(Scrolling.verticalScroll(Sizing.fillMaxSize, Scrolling.rememberScrollState(this)), 16f), content)

internal fun ComposerImpl.row(content: () -> Unit) =
    layout(RowRules(LayoutHelpers.spacedBy(8f), UiConstants.rowAlignment), Sizing.fillMaxWidth(null, 1f), content)

// In the theme's colours where the app provides them.
internal fun ComposerImpl.text(text: String, bold: Boolean = false, modifier: Any? = null) = Texts.text(text, modifier, 0L, 0L,
    if (bold) FontWeights.emphasis else null, null, 0L, null, 0L, 0, false, 0, 0,
    (locals[ThemeLocals.LocalThemeColors] as ThemeColors?)?.let { if (bold) it.sectionStyle else it.textColor }, this, 0, 0, 0)

/** A state kept at this call site until key changes. */
internal fun ComposerImpl.remember(key: Any?, initial: () -> Any?): ReadableStateImpl {
    // Order matters here: changed(key) uses its own slot before the value's slot is read.
    val changed = changed(key)
    val kept = rememberedValue()
    // An unchanged key returns the kept state, so its value survives recomposition; a new key
    // starts again from initial.
    if (!changed && kept is ReadableStateImpl) return kept
    return ReadableStateImpl(initial()).also { updateRememberedValue(it) }
}

/** A place as a key: the same place may come again as another object. */
internal fun key(place: Place) = listOf(place.latitude, place.longitude, place.zone)

internal fun action(block: () -> Unit) = object : Function0<Any?> { override fun invoke(): Any? { block(); return Unit } }

/**
 * A null time shows as a dash.
 */
internal fun time(millis: Long?, zone: ZoneId, pattern: String = "HH:mm") =
    millis?.let { Instant.ofEpochMilli(it).atZone(zone).format(DateTimeFormatter.ofPattern(pattern, AppUi.appLocale())) } ?: "–"

/** Tonight's planets and the coming eclipses, as EclipseSearchLambda fills them for the place. */
fun PlanetsEclipsesScreen(place: Place, composer: Composer, changed: Int) {
    val c = composer as ComposerImpl
    c.startRestartGroup(-1810471937)
    val zone = ZoneId.of(place.zone)
    // Both reset to null on a new place and show Computing… until the search fills them.
    val planets = c.remember(key(place)) { null }
    val eclipses = c.remember(key(place)) { null }
    // The search is long: it runs off the main thread, and a new place cancels it.
    val search: suspend (Any?) -> Unit = { scope ->
        CoroutineBuilders.launch(scope as CoroutineScope, Dispatchers.Default, null,
            EclipseSearchLambda(zone, LocationPoint(place.latitude, place.longitude), planets, eclipses, null), 2)
    }
    // Keyed by place, so a new place cancels the running search and starts another.
    EffectsKt.LaunchedEffect(key(place), search, c)
    c.screen {
        c.text(CommonUtils.localize("Plan\u00e8tes visibles cette nuit", "Planets visible tonight"), true)
        // Null means still computing; empty means the search finished with nothing.
        val list = planets.getValue() as List<*>?
        if (list == null) c.text(CommonUtils.localize("Calcul\u2026", "Computing\u2026"))
        else if (list.isEmpty()) c.text(CommonUtils.localize("Aucune plan\u00e8te visible cette nuit", "No planet visible tonight"))
        for (p in list.orEmpty()) {
            p as PlanetVisibility
            c.text(p.name, true)
            c.text("${time(p.firstSeen, zone)} \u2013 ${time(p.lastSeen, zone)} \u00b7 " + CommonUtils.localize("max", "peak") +
                " ${p.peakAltitude.toInt()}\u00b0 (${SkyMath.formatAngle(p.peakAzimuth)}) ${time(p.peakTime, zone)} \u00b7 mag " +
                String.format(Locale.getDefault(), "%.1f", p.magnitude))
        }
        c.text(CommonUtils.localize("Prochaines \u00e9clipses", "Upcoming eclipses"), true)
        // Until the eclipses arrive, only the heading shows.
        for (e in (eclipses.getValue() as List<*>?).orEmpty()) {
            e as EclipseEvent
            c.text(e.label, true)
            c.text(time(e.millis, zone, "d MMM yyyy, HH:mm"))
            c.text(e.text)
        }
    }
    c.endRestartGroup()
}

/** The Sun and Moon of a day at the place: rise, transit and set, the Moon's phase, where both stand. */
fun SunMoonScreen(place: Place, composer: Composer, changed: Int) {
    val c = composer as ComposerImpl
    c.startRestartGroup(1366043009)
    val zone = ZoneId.of(place.zone)
    // Resets to today in the place's zone whenever the place changes.
    val day = c.remember(key(place)) { LocalDate.now(zone) }
    val date = day.getValue() as LocalDate
    c.screen {
        c.row {
            // Moves one day from the date captured in this composition.
            Widgets.iconButton(0, c, action { day.setValue(date.minusDays(1)) }, Widgets.leadingIcon, null, null, null, true)
            c.text(date.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", AppUi.appLocale())), true, WeightModifier(1f, true))
            Widgets.iconButton(0, c, action { day.setValue(date.plusDays(1)) }, Widgets.trailingIcon, null, null, null, true)
        }
        // This is local midnight of the day in the place's zone, the start moonTimes gets.
        val start = date.atStartOfDay(zone).toInstant().toEpochMilli()
        // Where each body stands on that day at the time of day it is now.
        val at = date.atTime(java.time.LocalTime.now(zone)).atZone(zone).toInstant().toEpochMilli()
        for ((name, body) in listOf(CommonUtils.localize("Soleil", "Sun") to CelestialBody.Sun, CommonUtils.localize("Lune", "Moon") to CelestialBody.Moon)) {
            val times = CommonUtils.moonTimes(body, start, place.latitude, place.longitude)
            val position = CommonUtils.moonHorizontalCoords(body, at, place.latitude, place.longitude)
            c.text(name, true)
            c.text(CommonUtils.localize("Lever", "Rise") + " ${time(times.rise, zone)} \u00b7 " + CommonUtils.localize("Passage", "Transit") +
                " ${time(times.transit, zone)} \u00b7 " + CommonUtils.localize("Coucher", "Set") + " ${time(times.set, zone)}")
            c.text("${time(at, zone)} : ${position.altitude.toInt()}\u00b0, ${SkyMath.formatAngle(position.azimuth)}")
        }
        // The phase is taken at local noon, one value for the whole day.
        val phase = CommonUtils.moonPhase(date.atTime(12, 0).atZone(zone).toInstant().toEpochMilli())
        c.text("${phase.name} \u00b7 ${Math.round(phase.illumination * 100)} %")
    }
    c.endRestartGroup()
}

/** Moves the calendar's month back (1) or on (2). */
class StateUpdateAction(private val month: MutableValueState, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        // Kind 1 goes back a month; any other kind goes forward.
        month.setValue((month.getValue() as LocalDate).plusMonths(if (kind == 1) -1 else 1))
        return Unit
    }
}

/** The style argument of AppUi.section; the views need nothing of it. */
class SectionStyle

/** The app's composables that ContentLambda calls. */
object AppUi {
    /** The language the app shows (LocaleContexts.wrap sets it as the default). */
    @JvmStatic fun appLocale(): Locale = Locale.getDefault()

    /** The month's days by week, Monday first; a tap selects a day; today and the selected day stand out. */
    @JvmStatic fun monthGrid(month: LocalDate, zone: ZoneId, selected: LocalDate, onSelect: Function1<Any?, Any?>, composer: Composer, changed: Int) {
        val c = composer as ComposerImpl
        c.startReplaceGroup(-1551405217)
        val today = LocalDate.now(zone)
        val first = month.withDayOfMonth(1)
        // The number of blank cells before the 1st: 0 for Monday up to 6 for Sunday.
        val lead = first.dayOfWeek.value - 1
        val cells = lead + first.lengthOfMonth()
        val cell = WeightModifier(1f, true)
        c.row { for (d in 0 until 7) c.text(java.time.DayOfWeek.of(d + 1).getDisplayName(java.time.format.TextStyle.NARROW, appLocale()), modifier = cell) }
        // A 31-day month starting on a Wednesday gives lead 2, cells 33 and (33 + 6) / 7 = 5 rows.
        for (week in 0 until (cells + 6) / 7) c.row {
            for (d in 0 until 7) {
                val i = week * 7 + d - lead
                // Blank cells keep the seven columns aligned in the first and last weeks.
                if (i < 0 || i >= first.lengthOfMonth()) { c.text("", modifier = cell); continue }
                val date = first.plusDays(i.toLong())
                val click = UiHelpers.clickable(cell, true, null, { onSelect.invoke(date) }, 0)
                c.text("${date.dayOfMonth}", date == selected || date == today,
                    if (date == selected) UiUtils.background(click, 0x33808080L shl 32, Shapes.circle) else click)
            }
        }
        // Closes the startReplaceGroup above.
        c.endGroup(false)
    }

    @JvmStatic fun eventRow(name: String, time: String, composer: Composer, changed: Int) {
        val c = composer as ComposerImpl
        // The name takes the spare width, which pushes the time to the end.
        c.row { c.text(name, modifier = WeightModifier(1f, true)); c.text(time) }
    }

    @JvmStatic fun section(modifier: UiModifier?, style: SectionStyle?, content: Function2<Any?, Any?, Any?>, composer: Composer, changed: Int) {
        val c = composer as ComposerImpl
        c.layout(ColumnPolicy(LayoutHelpers.spacedBy(4f), null), modifier) { composeSlot(content, c) }
    }

    @JvmStatic fun launchedEffect(composer: Composer, block: Function2<Any?, Any?, Any?>, key: Any?) = EffectsKt.LaunchedEffect(key, block, composer)
}

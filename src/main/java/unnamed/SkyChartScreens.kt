// The sky chart: CompassOverlayDrawer and CaseInvoker's tap, put on screen for the selected
// place.
package unnamed

import android.content.Context

/**
 * Wraps a lambda as a Function1 that returns Unit, the form the slider and toggle callbacks below
 * take.
 */
internal fun predicate(block: (Any?) -> Unit) = object : Function1<Any?, Any?> { override fun invoke(p1: Any?): Any? { block(p1); return Unit } }

/** The stars and constellation figures of the assets. */
fun loadSkyData(context: Context): SkyData {
    // Reads a whole asset into lines, and use closes the reader even if reading throws.
    fun lines(name: String) = context.assets.open(name).bufferedReader().use { it.readLines() }
    @Suppress("UNCHECKED_CAST")
    return SkyData(ViewUtils.parseBoundsRecords(lines("stars.csv")) as ArrayList<ParsedBounds>,
        ViewUtils.parseShapeRecords(lines("constellations.txt")) as ArrayList<LineGroup>)
}

/** The Sun, the Moon and the planets where they stand at the place; the planets with their magnitude. */
fun skyMarkers(latitude: Double, longitude: Double, millis: Long): List<SkyObject> {
    // The order matters: index i selects ObjectType.values()[i]. That makes 0 the Sun and 1 the
    // Moon, with the planets following in the enum's order. Since the enum has seven entries,
    // PLANETS must hold at most five.
    val bodies = listOf(Tuple2(CommonUtils.localize("Soleil", "Sun"), CelestialBody.Sun), Tuple2(CommonUtils.localize("Lune", "Moon"), CelestialBody.Moon)) + PlanetCatalog.PLANETS
    return bodies.mapIndexed { i, b ->
        val body = b.second as CelestialBody
        val at = CommonUtils.moonHorizontalCoords(body, millis, latitude, longitude)
        // Only the planets (i ≥ 2) get a magnitude; the Sun and Moon get null.
        SkyObject(b.first as String, ObjectType.values()[i], at.azimuth, at.altitude,
            if (i < 2) null else EclipseMath.illumination(body, CommonUtils.toJulianDate(millis)).magnitude)
    }
}

/** The sky over the place now: zoom, pan, night colours, lines and labels; a tap tells what is nearest. */
fun SkyChartScreen(place: Place, composer: Composer, changed: Int) {
    val c = composer as ComposerImpl
    c.startRestartGroup(-2093337793)
    // The key is always null, so the assets are parsed once and kept across places.
    val data = c.remember(null) { loadSkyData(c.context) }.getValue() as SkyData
    // The instant is fixed for each place, so the chart does not move while the same place stays
    // selected.
    val now = c.remember(key(place)) { System.currentTimeMillis() }.getValue() as Long
    val origin = LocationPoint(place.latitude, place.longitude)
    val anchors = c.remember(key(place)) {
        // A flat array with star i's azimuth at 2i and altitude at 2i+1; for example, star 3 uses
        // slots 6 and 7. It is filled once per place and instant, so drawing never repeats the
        // conversion.
        FloatArray(data.stars.size * 2).also { a ->
            for ((i, s) in data.stars.withIndex()) {
                val h = SkyMath.toHorizontal(s.ra.toDouble(), s.dec.toDouble(), place.latitude, place.longitude, now)
                a[2 * i] = (h.first as Double).toFloat(); a[2 * i + 1] = (h.second as Double).toFloat()
            }
        }
    }.getValue() as FloatArray
    val markers = c.remember(key(place)) { skyMarkers(place.latitude, place.longitude, now) }
    // The same list goes to both the drawer and CaseInvoker, and it is kept across places.
    val labels = c.remember(null) { ArrayList<ScreenLabel>() }.getValue() as ArrayList<*>
    // Reset to null for each new place, and the text below shows "" until it is set.
    val closest = c.remember(key(place)) { null }
    val settings = c.remember(null) { DisplaySettings(true, true) }
    val night = c.remember(null) { false }
    // Each rememberedValue call reads the next slot in order, so these three lines must stay in
    // this order. Zoom starts at 1 and both pans at 0.
    val zoom = c.rememberedValue() as? FloatState ?: FloatState(1f).also { c.updateRememberedValue(it) }
    val offsetX = c.rememberedValue() as? FloatState ?: FloatState(0f).also { c.updateRememberedValue(it) }
    val offsetY = c.rememberedValue() as? FloatState ?: FloatState(0f).also { c.updateRememberedValue(it) }
    val isDark = night.getValue() as Boolean
    // The second value is the font scale, e.g. scaledDensity 3.3 over density 2.75 gives 1.2.
    val density = c.context.resources.displayMetrics.let { ScreenDensity(it.density, it.scaledDensity / it.density) }
    // A new drawer is built on each composition, from the current states.
    val drawer = CompassOverlayDrawer(ColorKt.Color(if (isDark) 0xFF0A0000L else 0xFF0B1026L), labels, isDark, data, origin, now,
        density, anchors, zoom, settings, offsetX, offsetY, markers)
    c.screen {
        BoxLayout.box(PointerInputs.detectTapGestures(UiUtils.withDrawAction(Sizing.height(Sizing.fillMaxWidth(null, 1f), 360f), drawer),
            CaseInvoker(29, labels, closest)), c, 0)
        c.text(closest.getValue() as String? ?: "")
        // Zoom is limited to the range 0.6 to 3.
        Sliders.slider(zoom.floatValue, predicate { zoom.floatValue = it as Float }, null, true, ValueRange(0.6f, 3f), null, null, c, 0, 0)
        // Pan by 60 dp a tap; the last button centres the chart again.
        c.row {
            // With density 2.5, each tap shifts the chart by 150 px. The left arrow adds to
            // offsetX, and the (0, 0) entry resets both offsets.
            for ((icon, dx, dy) in listOf(Triple("\u2190", 1, 0), Triple("\u2192", -1, 0), Triple("\u2191", 0, 1), Triple("\u2193", 0, -1), Triple("\u2299", 0, 0)))
                Widgets.iconButton(0, c, action {
                    offsetX.floatValue = if (dx == 0 && dy == 0) 0f else offsetX.floatValue + dx * 60f * density.getDensity()
                    offsetY.floatValue = if (dx == 0 && dy == 0) 0f else offsetY.floatValue + dy * 60f * density.getDensity()
                }, icon, null, null, null, true)
        }
        // Each setter copies the other flag from this snapshot, so toggling Lines keeps the Labels
        // setting.
        val shown = settings.getValue() as DisplaySettings
        for ((label, checked, set) in listOf(
            Triple(CommonUtils.localize("Vision de nuit", "Night vision"), isDark, { v: Boolean -> night.setValue(v) }),
            Triple(CommonUtils.localize("Lignes", "Lines"), shown.showLines, { v: Boolean -> settings.setValue(DisplaySettings(v, shown.showLabels)) }),
            Triple(CommonUtils.localize("Noms", "Labels"), shown.showLabels, { v: Boolean -> settings.setValue(DisplaySettings(shown.showLines, v)) }))) c.row {
            c.text(label, modifier = WeightModifier(1f, true))
            Toggles.toggle(checked, predicate { set(it as Boolean) }, null, true, null, c, 0, 0)
        }
    }
    // Closes the restart group that was opened at the top of this function.
    c.endRestartGroup()
}

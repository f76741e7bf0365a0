// EclipseSearchLambda's helpers: CommonUtils' functions do the work.
package unnamed

object AstroHelpers {
    /**
     * Whatever body is passed, only the azimuth and altitude of CommonUtils.moonHorizontalCoords'
     * result are kept.
     */
    @JvmStatic fun horizontalPosition(body: CelestialBody, epochMillis: Long, latitude: Double, longitude: Double) =
        CommonUtils.moonHorizontalCoords(body, epochMillis, latitude, longitude).let { HorizontalCoordinates(it.azimuth, it.altitude) }
    @JvmStatic fun timeFromMillis(epochMillis: Long) = CommonUtils.toJulianDate(epochMillis)
    @JvmStatic fun eclipseLabel(kind: EclipseKind, isLunar: Boolean) = CommonUtils.eclipseName(kind, isLunar)
    @JvmStatic fun localized(fr: String, en: String) = CommonUtils.localize(fr, en)
}

/** The planets seen with the naked eye. */
object PlanetCatalog {
    /**
     * localized picks once, when PlanetCatalog is first used; Mars and Jupiter need no pick, as
     * both languages spell them alike.
     */
    @JvmField val PLANETS = listOf(Tuple2(AstroHelpers.localized("Mercure", "Mercury"), CelestialBody.Mercury),
        Tuple2(AstroHelpers.localized("V\u00e9nus", "Venus"), CelestialBody.Venus), Tuple2("Mars", CelestialBody.Mars),
        Tuple2("Jupiter", CelestialBody.Jupiter), Tuple2(AstroHelpers.localized("Saturne", "Saturn"), CelestialBody.Saturn))
}

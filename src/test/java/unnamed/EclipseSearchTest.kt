/*
 * Runs the eclipse and planet search for one place and checks the results against listed eclipse
 * dates and the rules for planet visibility. search gives EclipseSearchLambda two empty
 * ReadableStateImpl holders, runs its body in place, and reads back the planet list and the
 * eclipse list it stored.
 */
package unnamed

import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs

class EclipseSearchTest {
    private fun search(latitude: Double, longitude: Double): Pair<List<PlanetVisibility>, List<EclipseEvent>> {
        val planets = ReadableStateImpl(null)
        val eclipses = ReadableStateImpl(null)
        EclipseSearchLambda(ZoneId.of("UTC"), LocationPoint(latitude, longitude), planets, eclipses, null).invokeSuspend(Unit)
        @Suppress("UNCHECKED_CAST")
        return planets.getValue() as List<PlanetVisibility> to eclipses.getValue() as List<EclipseEvent>
    }

    private fun altitude(body: CelestialBody, ms: Long) = CommonUtils.moonHorizontalCoords(body, ms, 48.85, 2.35).altitude

    @Test
    fun nextEclipsesMatchPublishedDatesAndPlanetsNeedDarknessAnd8Degrees() {
        // Published dates (UTC) of greatest eclipse.
        val lunar = listOf("2026-08-28", "2027-02-20", "2027-07-18", "2027-08-17", "2028-01-12", "2028-07-06", "2028-12-31",
            "2029-06-26", "2029-12-20", "2030-06-15", "2030-12-09")
        val solar = listOf("2026-08-12", "2027-02-06", "2027-08-02", "2028-01-26", "2028-07-22", "2029-01-14", "2029-06-12",
            "2029-07-11", "2029-12-05", "2030-06-01", "2030-11-25")
        val today = LocalDate.now(ZoneId.of("UTC"))
        // The lists run out in mid-2030, so outside this window the test is skipped instead of
        // failing.
        assumeTrue(today.isAfter(LocalDate.of(2026, 3, 3)) && today.isBefore(LocalDate.of(2030, 6, 1)))
        val (planets, events) = search(48.85, 2.35)
        val days = events.map { it.millis / 86400000.0 }
        for (list in listOf(lunar, solar)) {
            // Takes the next listed date on or after today as an epoch day at noon UTC; for
            // example, 2026-08-28 gives 20693.5. Any event within one day of it matches.
            val next = list.map { LocalDate.parse(it) }.first { !it.isBefore(today) }.toEpochDay() + 0.5
            assertTrue(events.joinToString { it.label }, days.any { abs(it - next) < 1 })
        }
        // Samples before darkness (Sun below -4°) or below 8° don't count.
        for (p in planets) for (t in listOf(p.firstSeen, p.lastSeen)) {
            assertTrue(p.name, altitude(CelestialBody.Sun, t) < -4 && altitude(PlanetCatalog.PLANETS.first { it.first == p.name }.second as CelestialBody, t) >= 8)
        }
        // Where the Sun stays above -4° all night, no planet is listed.
        val month = today.monthValue
        // From May to August the far north at 80° has no night dark enough, and for the rest of
        // the year the far south has none. Months near the equinoxes are skipped.
        assumeTrue(month !in listOf(3, 4, 9, 10))
        assertTrue(search(if (month in 5..8) 80.0 else -80.0, 0.0).first.isEmpty())
    }
}

/*
 * Pure JVM checks of the Sun, season and Moon calculations against published instants, each
 * compared in minutes within a tolerance. They cover sunrise and sunset, a polar day with neither,
 * the current year's equinoxes and solstices, and the day view's Sun times and Moon phase.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class SkyTest {
    /**
     * Signed difference in minutes between a computed epoch-millisecond time and an ISO instant; a
     * null time fails with a NullPointerException.
     */
    private fun minutes(ms: Long?, iso: String) = (ms!! - Instant.parse(iso).toEpochMilli()) / 60000.0

    @Test
    fun sunriseAndSunsetInParisMatchPublishedTimes() {
        // Published: 21 June 2025, sunrise 05:46, sunset 21:58 CEST.
        val sun = SunCalculator.compute(LocalDate.of(2025, 6, 21), ZoneId.of("Europe/Paris"), 48.8566, 2.3522)
        assertEquals(0.0, minutes(sun.sunrise, "2025-06-21T03:46:30Z"), 2.0)
        assertEquals(0.0, minutes(sun.sunset, "2025-06-21T19:58:30Z"), 2.0)
    }

    @Test
    fun polarDayHasNoSunriseOrSunset() {
        // At 69.65° N on the June solstice the Sun stays up all day, so both times must be null.
        val sun = SunCalculator.compute(LocalDate.of(2026, 6, 21), ZoneId.of("Europe/Oslo"), 69.65, 18.96)
        assertNull(sun.sunrise)
        assertNull(sun.sunset)
    }

    @Test
    fun thisYearsEquinoxesAndSolsticesWithinAnHour() {
        // Published instants (UTC) of the March equinox, June solstice, September equinox and December solstice.
        val published = mapOf(
            2026 to listOf("2026-03-20T14:46:00Z", "2026-06-21T08:24:00Z", "2026-09-23T00:05:00Z", "2026-12-21T20:50:00Z"),
            2027 to listOf("2027-03-20T20:24:00Z", "2027-06-21T14:10:00Z", "2027-09-23T06:01:00Z", "2027-12-22T02:42:00Z"),
            2028 to listOf("2028-03-20T02:17:00Z", "2028-06-20T20:02:00Z", "2028-09-22T11:45:00Z", "2028-12-21T08:20:00Z"))
        val year = LocalDate.now().year
        // The test is skipped, not failed, in years without published values.
        assumeTrue(year in published)
        // Index i asks for Sun longitude 90·i in month 3 + 3·i; for example, i = 2 gives 180° in
        // September, the September equinox.
        published.getValue(year).forEachIndexed { i, iso ->
            assertEquals(iso, 0.0, minutes(SolarMath.solarTermAt(90.0 * i, year, 3 + 3 * i).epochMillis(), iso), 60.0)
        }
    }

    @Test
    fun sunTimesAndMoonPhaseOfTheDayView() {
        // 22:00 UTC is midnight at UTC+2, the start of 21 June in Paris.
        val paris = Instant.parse("2025-06-20T22:00:00Z").toEpochMilli()
        val day = CommonUtils.moonTimes(CelestialBody.Sun, paris, 48.8566, 2.3522)
        assertEquals(0.0, minutes(day.rise, "2025-06-21T03:46:30Z"), 2.0)
        assertEquals(0.0, minutes(day.set, "2025-06-21T19:58:30Z"), 2.0)
        assertTrue(day.transit!! in day.rise!!..day.set!!)
        // Full moon of 3 March 2026, 11:38 UTC: the illumination is the lit fraction, not the magnitude.
        val phase = CommonUtils.moonPhase(Instant.parse("2026-03-03T11:38:00Z").toEpochMilli())
        assertEquals(180.0, phase.angle, 1.0)
        assertTrue(phase.illumination > 0.99)
    }
}

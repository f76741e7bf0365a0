package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

class MoonDayTest {
    private fun ms(iso: String) = Instant.parse(iso).toEpochMilli().toDouble()

    @Test
    fun sunTimesAndMoonPhaseOfADay() {
        // Paris, 21 June 2025: sunrise 05:46, sunset 21:58 CEST (published).
        val day = CommonUtils.moonTimes(CelestialBody.Sun, Instant.parse("2025-06-20T22:00:00Z").toEpochMilli(), 48.8566, 2.3522)
        assertEquals(ms("2025-06-21T03:46:30Z"), day.rise!!.toDouble(), 120000.0)
        assertEquals(ms("2025-06-21T19:58:30Z"), day.set!!.toDouble(), 120000.0)
        assertTrue(day.transit!! in day.rise!!..day.set!!)
        // Full moon of 3 March 2026, 11:38 UTC.
        val phase = CommonUtils.moonPhase(Instant.parse("2026-03-03T11:38:00Z").toEpochMilli())
        assertEquals(180.0, phase.angle, 1.0)
        assertTrue(phase.illumination > 0.99)
    }
}

/*
 * Feeds parseForecast three samples in met.no's timeseries shape. It checks how they are grouped
 * into days in the place's zone and which period the weather symbol and rain come from.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class ForecastParserTest {
    private fun step(time: String, temp: Double, period: String, code: String, mm: Double) =
        """{"time":"$time","data":{"instant":{"details":{"air_temperature":$temp}},""" +
            """"$period":{"summary":{"symbol_code":"$code"},"details":{"precipitation_amount":$mm}}}}"""

    // 22:00 and 23:00 in Paris on the 10th, then midnight of the 11th (23:00 UTC), which has six-hour data only.
    private val forecast = ("""{"properties":{"timeseries":[""" +
        step("2026-01-10T21:00:00Z", 5.0, "next_1_hours", "clearsky_night", 0.0) + "," +
        step("2026-01-10T22:00:00Z", 3.0, "next_1_hours", "lightrain", 0.5) + "," +
        step("2026-01-10T23:00:00Z", 1.0, "next_6_hours", "rain", 2.0) + "]}}")
        .parseForecast(ZoneId.of("Europe/Paris"), Instant.parse("2026-01-10T21:20:00Z").toEpochMilli())

    @Test
    fun daysAreSplitAtMidnightInThePlacesZone() {
        val days = forecast.daily.map { listOf(it.date, it.high, it.low, it.precipitation) }
        // Paris is UTC+1 in January. The 10th holds 5.0 and 3.0, giving high 5.0, low 3.0 and rain
        // 0.0 + 0.5; the 11th holds only the 1.0 sample and its 2.0 mm.
        assertEquals(listOf(listOf(LocalDate.of(2026, 1, 10), 5.0, 3.0, 0.5), listOf(LocalDate.of(2026, 1, 11), 1.0, 1.0, 2.0)), days)
        assertEquals(5.0, forecast.current.temperature, 0.0)
    }

    @Test
    fun sampleWithoutNextHourTakesTheSixHourPeriod() {
        val last = forecast.daily[1]
        assertEquals("rain", last.weatherCode)
        assertEquals(2, forecast.hourly.size)
    }
}

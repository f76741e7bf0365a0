// The app's astronomy: tonight's planets and the eclipse list (rows filled by EclipseSearchLambda), the day's
// Sun and Moon, the year's seasons. Positions come from the astronomy library (EclipseMath).
package unnamed

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

/** A place as the astronomy code reads it; the chart and the seasons list take it under their own names. */
open class Location(@JvmField val latitude: Double, @JvmField val longitude: Double)
class LocationPoint(latitude: Double, longitude: Double) : Location(latitude, longitude)
class ObserverLocation(latitude: Double, longitude: Double) : Location(latitude, longitude)

/** A planet above 8° in darkness tonight: first and last sample seen, and its highest point. */
class PlanetVisibility(@JvmField val name: String, @JvmField val firstSeen: Long, @JvmField val lastSeen: Long,
                       @JvmField val peakTime: Long, @JvmField val peakAltitude: Double,
                       @JvmField val peakAzimuth: Double, @JvmField val magnitude: Double)

class EclipseEvent(@JvmField val label: String, @JvmField val millis: Long, @JvmField val text: String)

/** 8 orders eclipses by date, 9 planets by the time of their highest point. */
class IndexedComparator(private val index: Int) : Comparator<Any?> {
    /**
     * Any index other than 8 compares planets. Mixed element types throw ClassCastException.
     */
    override fun compare(a: Any?, b: Any?) = if (index == 8) (a as EclipseEvent).millis.compareTo((b as EclipseEvent).millis)
    else (a as PlanetVisibility).peakTime.compareTo((b as PlanetVisibility).peakTime)
}

/** Epoch-ms sunrise and sunset; null when the Sun doesn't rise or set that day (polar day or night). */
class SunTimes(@JvmField val sunrise: Long?, @JvmField val sunset: Long?)

object SunCalculator {
    @JvmStatic
    fun compute(date: LocalDate, zone: ZoneId, latitude: Double, longitude: Double): SunTimes {
        // Days since the reference instant. A midnight 8.64E7 ms after it gives 1.0, and one half
        // that gives 0.5.
        val start = EpochTime((date.atStartOfDay(zone).toInstant().toEpochMilli() - 946728000000L) / 8.64E7)
        val site = GeoLocation(latitude, longitude)
        // The local day may be 23 or 25 hours long; times past its end belong to the next day.
        val end = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        // The search spans 1.05 days, or 25.2 hours, so it covers a 25-hour local day.
        fun find(direction: RiseSetDirection) = EclipseMath.searchRiseSet(CelestialBody.Sun, site, direction, start, 1.05)
            ?.toMillis()?.takeIf { it < end }
        return SunTimes(find(RiseSetDirection.Rise), find(RiseSetDirection.Set))
    }
}

class RiseTransitSet(@JvmField val rise: Long?, @JvmField val transit: Long?, @JvmField val set: Long?)

class MoonPhaseInfo(@JvmField val angle: Double, @JvmField val illumination: Double, @JvmField val name: String,
                    @JvmField val waxing: Boolean)

class SolarEvent(private val millis: Long) {
    fun epochMillis() = millis
}

object SolarMath {
    /** When the Sun's apparent longitude reaches the given value (0 March equinox ... 270 December solstice). */
    @JvmStatic
    fun solarTermAt(longitude: Double, year: Int, month: Int): SolarEvent {
        // The month starts at midnight UTC, not in the place's zone.
        val start = LocalDate.of(year, month, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        // Only the 31 days from the first of the month are searched. A longitude reached outside
        // that window throws.
        val found = EclipseMath.searchSunLongitude(longitude, EpochTime((start - 946728000000L) / 8.64E7), 31.0)
            ?: throw CalculationException("No solar longitude $longitude in $year-$month")
        return SolarEvent(found.toMillis())
    }
}

class LabeledTime(@JvmField val label: String, @JvmField val millis: Long)

object CalendarData {
    /** Solar longitudes of the equinoxes and solstices, in the order of the seasons list. */
    @JvmField val entries: List<Double> = listOf(0.0, 90.0, 180.0, 270.0)
}

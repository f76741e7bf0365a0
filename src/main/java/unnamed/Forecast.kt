package unnamed

import org.json.JSONObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs

/** One met.no time step; the sign and precipitation are those of the period starting at [time]. */
class WeatherSample(
    @JvmField val time: Long,
    @JvmField val temperature: Double,
    @JvmField val weatherCode: String,
    @JvmField val windSpeed: Double,
    @JvmField val windDirection: Double,
    @JvmField val humidity: Double,
    @JvmField val precipitation: Double,
)

class DailyForecast(
    @JvmField val date: LocalDate,
    @JvmField val weatherCode: String,
    @JvmField val high: Double,
    @JvmField val low: Double,
    @JvmField val precipitation: Double,
)

class Forecast(
    @JvmField val current: WeatherSample,
    @JvmField val hourly: List<WeatherSample>,
    @JvmField val daily: List<DailyForecast>,
)

/** [fresh] is false when the cached copy is served without the server confirming it. */
class ForecastResult(@JvmField val forecast: Forecast, @JvmField val fresh: Boolean)

/** What the forecast screen shows for the selected place; [error] is the last refresh's failure, if any. */
data class ForecastState(
    @JvmField val location: SavedLocation?,
    @JvmField val forecast: Forecast?,
    @JvmField val fresh: Boolean = false,
    @JvmField val error: String? = null,
) {
    /** The callers' default-argument form (SuspendStateMachine 15): a cached forecast, not yet confirmed. */
    constructor(location: SavedLocation?, forecast: Forecast?, flags: Int) : this(location, forecast)
}

/** A met.no symbol code as a glyph and a label; its _day, _night and _polartwilight forms share them. */
class WeatherConditions(@JvmField val glyph: String, @JvmField val label: String) {
    companion object {
        @JvmStatic
        fun forCode(code: String): WeatherConditions {
            // "clearsky_day" and "clearsky_night" both become "clearsky". An empty code stays
            // empty and falls to the unknown sign.
            val base = code.substringBefore('_')
            // The order settles mixed codes: "lightsnowshowers" is snow, and "rainshowers" is
            // showers, not rain.
            val (glyph, label) = when {
                base == "clearsky" -> "\u2600" to R.string.weather_clear
                base == "fair" -> "\uD83C\uDF24" to R.string.weather_fair
                base == "partlycloudy" -> "\u26C5" to R.string.weather_partly_cloudy
                base == "cloudy" -> "\u2601" to R.string.weather_cloudy
                base == "fog" -> "\uD83C\uDF2B" to R.string.weather_fog
                // Codes combine intensity and kind, e.g. "heavysleetshowersandthunder": the strongest kind names it.
                "thunder" in base -> "\u26C8" to R.string.weather_thunder
                "sleet" in base -> "\uD83C\uDF28" to R.string.weather_sleet
                "snow" in base -> "\u2744" to R.string.weather_snow
                "showers" in base -> "\uD83C\uDF26" to R.string.weather_showers
                "rain" in base -> "\uD83C\uDF27" to R.string.weather_rain
                else -> "?" to R.string.weather_unknown
            }
            // The label is looked up on each call through ResourceStrings, so its context must be
            // set first.
            return WeatherConditions(glyph, ResourceStrings.getString(arrayOf(), label))
        }
    }
}

/** The forecast's values in the units of the settings, as CommonUtils formats them. */
object Formats {
    @JvmStatic fun temperature(value: Double, unit: TemperatureUnit) = CommonUtils.formatTemperature(value, unit)
    @JvmStatic fun speed(ms: Double, unit: SpeedUnit) = CommonUtils.formatSpeed(ms, unit)
    @JvmStatic fun precipitation(mm: Double, unit: PrecipitationUnit) = CommonUtils.formatPrecipitation(mm, unit)
}

object ForecastParser {
    @JvmStatic
    fun parse(json: String, zoneId: ZoneId, fetchedAt: Long): Forecast = json.parseForecast(zoneId, fetchedAt)
}

private const val HOUR = 3_600_000L

/** Reads a met.no locationforecast 2.0 "complete" body; days are dated in [zoneId], starting with the day of [fetchedAt]. */
fun String.parseForecast(zoneId: ZoneId, fetchedAt: Long): Forecast {
    // A body without properties or timeseries throws JSONException.
    val series = JSONObject(this).getJSONObject("properties").getJSONArray("timeseries")
    val samples = ArrayList<WeatherSample>()
    val hourly = ArrayList<WeatherSample>()
    for (i in 0 until series.length()) {
        val step = series.getJSONObject(i)
        val data = step.getJSONObject("data")
        val details = data.getJSONObject("instant").getJSONObject("details")
        // met.no gives one-hour periods for the first days only, six-hour periods after that.
        val period = data.optJSONObject("next_1_hours") ?: data.optJSONObject("next_6_hours")
        // Only air_temperature is required. The other details default to 0, and a step with no
        // period has an empty code and no precipitation.
        val sample = WeatherSample(
            Instant.parse(step.getString("time")).toEpochMilli(),
            details.getDouble("air_temperature"),
            period?.optJSONObject("summary")?.optString("symbol_code") ?: "",
            details.optDouble("wind_speed", 0.0),
            details.optDouble("wind_from_direction", 0.0),
            details.optDouble("relative_humidity", 0.0),
            period?.optJSONObject("details")?.optDouble("precipitation_amount", 0.0) ?: 0.0,
        )
        // All steps go into samples. hourly keeps only one-hour steps from the hour under way on.
        // The hour is floored on epoch milliseconds: a fetch at 10:25 UTC keeps the 10:00 step.
        samples.add(sample)
        // Hours already over when fetched are left out; the hour under way stays.
        if (data.has("next_1_hours") && sample.time >= fetchedAt / HOUR * HOUR) hourly.add(sample)
    }
    // "Today" is the fetch instant's date in the place's zone, not the device's.
    val today = Instant.ofEpochMilli(fetchedAt).atZone(zoneId).toLocalDate()
    // High and low come from the instant temperatures of the day's steps. Precipitation is the sum
    // of their period amounts.
    val daily = samples.groupBy { Instant.ofEpochMilli(it.time).atZone(zoneId).toLocalDate() }
        .filterKeys { !it.isBefore(today) }
        .map { (date, day) ->
            // The day's sign is the one nearest local noon.
            val noon = date.atTime(12, 0).atZone(zoneId).toInstant().toEpochMilli()
            // groupBy never gives an empty day, so minBy, maxOf and minOf always have a step to
            // use.
            DailyForecast(
                date,
                day.minBy { abs(it.time - noon) }.weatherCode,
                day.maxOf { it.temperature },
                day.minOf { it.temperature },
                day.sumOf { it.precipitation },
            )
        }
    // The current sample is the step nearest the fetch time, before or after it. An empty
    // timeseries throws NoSuchElementException.
    return Forecast(samples.minBy { abs(it.time - fetchedAt) }, hourly, daily)
}

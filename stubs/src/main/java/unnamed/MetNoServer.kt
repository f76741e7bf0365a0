// Stand-in for api.met.no's locationforecast 2.0 "complete" endpoint: a local HTTP server (127.0.0.1) whose forecast
// is computed from lat, lon and the time by a small deterministic model, in the JSON shape met.no sends.
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPOutputStream
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin

/**
 * Serves synthetic forecasts on a loopback port: each request's lat and lon go hour by hour
 * through weather(), period() folds those hours into precipitation and a symbol, and forecast()
 * writes the timeseries JSON, with If-Modified-Since and gzip handled around it. Unlike met.no,
 * which refuses requests without an identifying User-Agent, this stub never checks that header.
 */
class MetNoServer @JvmOverloads constructor(
    private val port: Int = 0,
    // The model clock; a run is the hour it falls in, so Last-Modified stays put within the hour.
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private var server: HttpServer? = null

    /** Status of every answer sent, in order. */
    @JvmField val statuses = CopyOnWriteArrayList<Int>()

    /** Starts listening and returns the base URL that replaces https://api.met.no. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/weatherapi/locationforecast/2.0/complete") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val lat = query["lat"]?.toDoubleOrNull()
        val lon = query["lon"]?.toDoubleOrNull()
        if (lat == null || lon == null || abs(lat) > 90 || abs(lon) > 180) {
            return send(exchange, 400, "Invalid or missing lat/lon".toByteArray())
        }
        val run = clock() / HOUR * HOUR
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.responseHeaders.add("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(run)))
        // Like met.no, a forecast expires when the next run is due.
        exchange.responseHeaders.add("Expires", HTTP_DATE.format(Instant.ofEpochMilli(run + HOUR)))
        val since = exchange.requestHeaders.getFirst("If-Modified-Since")
            ?.let { runCatching { ZonedDateTime.parse(it, HTTP_DATE).toInstant().toEpochMilli() }.getOrNull() }
        if (since != null && run <= since) return send(exchange, 304, null)
        var body = forecast(lat, lon, run).toByteArray()
        if (exchange.requestHeaders.getFirst("Accept-Encoding")?.contains("gzip") == true) {
            body = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(body) } }.toByteArray()
            exchange.responseHeaders.add("Content-Encoding", "gzip")
        }
        send(exchange, 200, body)
    }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray?) {
        statuses.add(status)
        exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
    }

    /** Hourly samples for 60 hours, then every six hours (00, 06, 12, 18 UTC) up to nine days, as met.no does. */
    private fun forecast(lat: Double, lon: Double, run: Long): String {
        val series = StringBuilder()
        var t = run
        while (t <= run + 9 * 24 * HOUR) {
            val hourly = t < run + 60 * HOUR || (t / HOUR) % 6 != 0L
            if (series.isNotEmpty()) series.append(',')
            val w = weather(lat, lon, t)
            // The real complete endpoint sends more instant details, such as air pressure and
            // cloud area fraction, and also sends next_12_hours blocks; this stub writes only four
            // details, next_1_hours and next_6_hours.
            series.append("""{"time":"${ISO.format(Instant.ofEpochMilli(t))}","data":{"instant":{"details":{""")
                .append(""""air_temperature":${w.temperature},"relative_humidity":${w.humidity},""")
                .append(""""wind_from_direction":${w.direction},"wind_speed":${w.wind}}}""")
            if (hourly) series.append(""","next_1_hours":""").append(period(lat, lon, t, 1))
            series.append(""","next_6_hours":""").append(period(lat, lon, t, 6)).append("}}")
            t += if (hourly) HOUR else 6 * HOUR
        }
        // The altitude is always 0, because the altitude query parameter that met.no accepts is
        // ignored here.
        return """{"type":"Feature","geometry":{"type":"Point","coordinates":[$lon,$lat,0]},"properties":{"meta":""" +
            """{"updated_at":"${ISO.format(Instant.ofEpochMilli(run))}","units":{"air_temperature":"celsius",""" +
            """"precipitation_amount":"mm","relative_humidity":"%","wind_from_direction":"degrees",""" +
            """"wind_speed":"m/s"}},"timeseries":[$series]}}"""
    }

    private fun period(lat: Double, lon: Double, t: Long, hours: Int): String {
        val steps = (0 until hours).map { weather(lat, lon, t + it * HOUR) }
        val rain = one(steps.sumOf { it.rain })
        val worst = steps.maxBy { it.cloud }
        return """{"summary":{"symbol_code":"${symbol(worst, rain / hours, lon, t)}"},"details":{"precipitation_amount":$rain}}"""
    }

    private class Weather(val temperature: Double, val humidity: Double, val wind: Double, val direction: Double, val cloud: Double, val rain: Double)

    private fun weather(lat: Double, lon: Double, t: Long): Weather {
        val days = t / 86_400_000.0
        // Seasons follow the day of the year, mirrored south of the equator; the mean cools with latitude.
        val season = cos(2 * PI * (days - 172) / 365.25) * (if (lat < 0) -1 else 1)
        val solarHour = ((t / HOUR.toDouble() + lon / 15) % 24 + 24) % 24
        val daily = cos(2 * PI * (solarHour - 15) / 24)
        // Passing weather systems: slow waves shifted by place, so two places differ.
        val system = sin(days / 3.1 * 2 * PI + lat * 0.7) + 0.5 * sin(days / 1.3 * 2 * PI + lon * 1.3)
        val cloud = ((system + 1.5) / 3).coerceIn(0.0, 1.0)
        val temperature = 28 - 0.35 * abs(lat) + 0.2 * abs(lat) * season + (5 - 3 * cloud) * daily - 2 * system
        return Weather(
            one(temperature),
            one((55 + 35 * cloud - 10 * daily).coerceIn(15.0, 100.0)),
            one(2 + 3 * (1 + sin(days / 2.1 * 2 * PI + lon)) + 3 * cloud),
            one(((200 + 90 * sin(days / 4.0 * 2 * PI + lat)) % 360 + 360) % 360),
            cloud,
            if (cloud > 0.7) one((cloud - 0.7) * 4) else 0.0,
        )
    }

    private fun symbol(w: Weather, rainPerHour: Double, lon: Double, t: Long): String {
        val day = ((t / HOUR.toDouble() + lon / 15) % 24 + 24) % 24 in 6.0..18.0
        val suffix = if (day) "_day" else "_night"
        return when {
            rainPerHour > 0 && w.temperature < 0 -> if (rainPerHour < 0.5) "lightsnow" else "snow"
            rainPerHour > 0 && w.temperature < 2 -> "sleet"
            rainPerHour > 1.5 && w.temperature > 15 -> "rainandthunder"
            rainPerHour > 1.5 -> "heavyrain"
            rainPerHour >= 0.5 -> "rain"
            rainPerHour > 0 -> "lightrainshowers$suffix"
            w.cloud < 0.2 -> "clearsky$suffix"
            w.cloud < 0.4 -> "fair$suffix"
            w.cloud < 0.6 -> "partlycloudy$suffix"
            else -> "cloudy"
        }
    }

    private companion object {
        const val HOUR = 3_600_000L
        val HTTP_DATE: DateTimeFormatter = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC)
        val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
        fun one(v: Double) = round(v * 10) / 10
    }
}

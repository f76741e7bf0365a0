package unnamed

import java.net.HttpURLConnection
import java.net.URL
import java.time.ZoneId
import java.util.Locale
import java.util.zip.GZIPInputStream

/**
 * Ten minutes in milliseconds: a cache younger than this is served even when a refresh is forced,
 * and every stored expiry is pushed at least this far past now.
 */
private const val TEN_MINUTES = 600_000L
/**
 * Caps how long a cache counts as fresh, whatever its Expires value says.
 */
private const val ONE_HOUR = 3_600_000L

/**
 * Returns the forecast from the cache or from the network; fresh is true only when the server
 * answered 200 or 304.
 */
suspend fun loadForecast(
    repository: ForecastRepository,
    locationId: Long,
    forceNetwork: Boolean,
    zoneId: ZoneId,
    latitude: Double,
    longitude: Double,
): ForecastResult {
    val cached = repository.forecastDao.cachedForecast(locationId)
    val now = System.currentTimeMillis()
    // Both limits must hold: a forecast fetched 50 minutes ago whose expiry is two hours ahead is
    // fresh, but at 70 minutes it is not.
    val cacheIsFresh = cached != null && now < cached.expires && now - cached.fetchedAt < ONE_HOUR
    val cacheWasJustFetched = cached != null && now - cached.fetchedAt < TEN_MINUTES

    // Serve the cache when it was fetched moments ago, or when it is still valid and no refresh is forced
    if (cached != null && (cacheWasJustFetched || (cacheIsFresh && !forceNetwork))) {
        return ForecastResult(cached.body.parseForecast(zoneId, cached.fetchedAt), fresh = false)
    }

    return try {
        // Locale.ROOT keeps a dot as the decimal mark in any default locale; 59.91273 becomes
        // 59.9127.
        val url =
            System.getProperty("almanach.metno.base", "https://api.met.no") + "/weatherapi/locationforecast/2.0/complete" +
                "?lat=${String.format(Locale.ROOT, "%.4f", latitude)}&lon=${String.format(Locale.ROOT, "%.4f", longitude)}"
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 15000
        conn.setRequestProperty("User-Agent", "Almanach/1.0 contact@mail.example")
        conn.setRequestProperty("Accept-Encoding", "gzip")
        // The 304 branch reads cached with !!, so it relies on this header being sent only when a
        // cache with a non-blank Last-Modified exists.
        cached?.lastModified?.takeIf { it.isNotBlank() }?.let { conn.setRequestProperty("If-Modified-Since", it) }
        when (conn.responseCode) {
            HttpURLConnection.HTTP_NOT_MODIFIED -> {
                val previous = cached!!
                // A missing or past Expires yields now plus 600000 ms.
                val expires = conn.getHeaderFieldDate("Expires", now + TEN_MINUTES).coerceAtLeast(now + TEN_MINUTES)
                // Keeps the old body and Last-Modified and restarts the age clock.
                val retained = previous.copy(fetchedAt = now, expires = expires)
                repository.forecastDao.saveCachedForecast(retained)
                ForecastResult(retained.body.parseForecast(zoneId, retained.fetchedAt), fresh = true)
            }
            HttpURLConnection.HTTP_OK -> {
                val stream = if (conn.contentEncoding == "gzip") GZIPInputStream(conn.inputStream) else conn.inputStream
                val body = stream.bufferedReader().use { it.readText() }
                val fetchedAt = now
                val forecast = body.parseForecast(zoneId, fetchedAt)
                val freshCache = CachedForecast(
                    locationId = locationId,
                    body = body,
                    fetchedAt = fetchedAt,
                    expires = conn.getHeaderFieldDate("Expires", fetchedAt + TEN_MINUTES).coerceAtLeast(fetchedAt + TEN_MINUTES),
                    lastModified = conn.getHeaderField("Last-Modified") ?: "",
                )
                repository.forecastDao.saveCachedForecast(freshCache)
                ForecastResult(forecast, fresh = true)
            }
            else -> error("HTTP ${conn.responseCode}")
        }
    } catch (error: Exception) {
        // Any failure, including statuses other than 200 or 304, falls back to the cache marked
        // not fresh; without a cache the exception propagates.
        cached?.let { ForecastResult(it.body.parseForecast(zoneId, it.fetchedAt), fresh = false) } ?: throw error
    }
}

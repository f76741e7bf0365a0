package fr.sydetia.almanach.data

import java.time.ZoneId

/** A row of `places`; isCurrent marks the one row that follows the device's location. */
open class PlaceEntity(
    @JvmField val id: Long,
    @JvmField val name: String,
    @JvmField val detail: String,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val zone: String,
    @JvmField val isCurrent: Boolean,
    @JvmField val sortOrder: Int,
) {
    /**
     * Same flag as isCurrent under a second name; both read the one stored column.
     */
    val isDeviceLocation get() = isCurrent

    /**
     * ZoneId.of throws DateTimeException when zone is not a valid zone id, so every stored row
     * must hold one.
     */
    fun zoneId(): ZoneId = ZoneId.of(zone)
}

/** A row of `forecasts`: the met.no body as received, kept for one place. */
data class ForecastEntity(val locationId: Long, val body: String, val fetchedAt: Long, val expires: Long, val lastModified: String) {
    /**
     * Same text as body: the raw response, parsed again on each read.
     */
    val json get() = body
}

package unnamed

import fr.sydetia.almanach.data.AlmanachDb
import fr.sydetia.almanach.data.ForecastEntity
import fr.sydetia.almanach.data.PlaceEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * In the flags constructor, flags 0 with value 2 gives isCurrent true and sortOrder 2. Flags 64
 * with value 3 gives false and 3, and flags 192 gives false and 0 whatever the value.
 */
class Place(id: Long, name: String, detail: String, latitude: Double, longitude: Double, zone: String, isCurrent: Boolean, sortOrder: Int) :
    PlaceEntity(id, name, detail, latitude, longitude, zone, isCurrent, sortOrder) {

    /**
     * The callers' default-argument form, with one value for the one of isCurrent and sortOrder that is given: flag 64
     * leaves isCurrent at false, flag 128 leaves sortOrder at 0.
     */
    constructor(id: Long, name: String, detail: String, latitude: Double, longitude: Double, zone: String, value: Int, flags: Int) :
        this(id, name, detail, latitude, longitude, zone, (flags and 64) == 0 && value != 0, if ((flags and 128) != 0) 0 else value)

    /**
     * copyOf ignores unused and flags, and always copies every field but id.
     */
    companion object {
        /** copy(id = id): the other fields are kept, as the callers' flags 254 ask. */
        @JvmStatic fun copyOf(place: Place, id: Long, unused: Int, flags: Int) =
            Place(id, place.name, place.detail, place.latitude, place.longitude, place.zone, place.isCurrent, place.sortOrder)

        @JvmStatic fun copyDefault(place: Place, id: Long, unused: Int, flags: Int) = copyOf(place, id, unused, flags)
    }
}

typealias SavedLocation = Place
typealias CachedForecast = ForecastEntity
typealias ForecastCache = ForecastEntity

/**
 * The columns are read by position in the order id, name, detail, lat, lon, zoneId, isCurrent,
 * sortOrder. Any non-zero isCurrent reads as true.
 */
private fun readPlace(s: Statement) =
    Place(s.getLong(0), s.getText(1), s.getText(2), s.getDouble(3), s.getDouble(4), s.getText(5), s.getLong(6) != 0L, s.getLong(7).toInt())

/**
 * use closes the statement even when read throws. Rows are read until step returns false.
 */
private fun <T> readAll(s: Statement, read: (Statement) -> T): List<T> = s.use { buildList { while (s.step()) add(read(s)) } }

/** Both tables through one DAO; the lambdas below are its queries, also run by the view models. */
abstract class AlmanachDao(@JvmField val database: AlmanachDb) {
    /**
     * The bind indexes start at 1 and follow the INSERT's column order, as in the import.
     */
    @JvmField val placeAdapter = object : InsertAdapter() {
        override fun bind(statement: Statement, entity: Any?) {
            val p = entity as PlaceEntity
            statement.bindLong(1, p.id); statement.bindText(2, p.name); statement.bindText(3, p.detail)
            statement.bindDouble(4, p.latitude); statement.bindDouble(5, p.longitude); statement.bindText(6, p.zone)
            statement.bindLong(7, if (p.isCurrent) 1 else 0); statement.bindLong(8, p.sortOrder.toLong())
        }
    }
    @JvmField val forecastAdapter = object : InsertAdapter() {
        override fun bind(statement: Statement, entity: Any?) {
            val f = entity as ForecastEntity
            statement.bindLong(1, f.locationId); statement.bindText(2, f.body); statement.bindLong(3, f.fetchedAt)
            statement.bindLong(4, f.expires); statement.bindText(5, f.lastModified)
        }
    }

    /**
     * Rows with equal sortOrder come back in no set order.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun getAll() = database.perform(true, false) { readAll(it.prepare("SELECT * FROM places ORDER BY sortOrder"), ::readPlace) } as List<Place>

    /** All places, read again whenever a block writes to `places`. */
    fun observeAll(): Flow<List<Place>> = database.tracker.observe("places").map { getAll() }

    /**
     * LIMIT 1: if several rows have isCurrent set, only one of them is returned.
     */
    suspend fun currentLocation() = database.perform(true, false, QueryCallback(19)) as Place?

    /** The new row id, or -1 when nothing changed. */
    suspend fun insert(place: Place) = database.perform(false, true, CaseInvoker(21, this, place)) as Long

    suspend fun delete(id: Long) {
        // The place's cached forecast is deleted in the same block as the place.
        database.perform(false, true) { c -> c.prepare("DELETE FROM places WHERE id = ?").use { it.bindLong(1, id); it.step() }; IdCallback(6, id)(c) }
    }

    suspend fun cachedForecast(placeId: Long) = database.perform(true, false, QueryBlock(5, placeId)) as ForecastEntity?

    suspend fun saveCachedForecast(row: ForecastEntity) { database.perform(false, true, CaseInvoker(22, this, row)) }
}

class PlaceDao(database: AlmanachDb) : AlmanachDao(database)

class AlmanachDbLazyFactory(private val database: AlmanachDb, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = PlaceDao(database)
}

/** The current-location row. */
class QueryCallback(private val kind: Int) : (Connection) -> Any? {
    override fun invoke(c: Connection): Any? = readAll(c.prepare("SELECT * FROM places WHERE isCurrent = 1 LIMIT 1"), ::readPlace).firstOrNull()
}

/** The cached forecast of a place. */
class QueryBlock(private val kind: Int, private val placeId: Long) : (Connection) -> Any? {
    /**
     * Column 0 of forecasts is placeId. The rest must stay in the constructor's order.
     */
    override fun invoke(c: Connection): Any? = readAll(c.prepare("SELECT * FROM forecasts WHERE placeId = ?").apply { bindLong(1, placeId) }) {
        ForecastEntity(it.getLong(0), it.getText(1), it.getLong(2), it.getLong(3), it.getText(4))
    }.firstOrNull()
}

/** Drops the cached forecast of a place: it is removed, or (ResumableWorkCoroutine kind 2) its row now holds a new fix. */
class IdCallback(private val kind: Int, private val id: Long) : (Connection) -> Any? {
    /**
     * Returns Unit, so the block's result carries no row count.
     */
    override fun invoke(c: Connection): Any? = c.prepare("DELETE FROM forecasts WHERE placeId = ?").use { it.bindLong(1, id); it.step(); Unit }
}

class AppRepository(@JvmField val database: AlmanachDb) {
    @JvmField val forecastDao: AlmanachDao = database.getAlmanachDao()

    // The callers pass their own continuation, so these hand on to the DAO's suspend functions.
    fun getAll(continuation: Continuation): Any? = callSuspend(continuation) { forecastDao.getAll() }

    fun insert(place: Place, continuation: Continuation): Any? = callSuspend(continuation) { forecastDao.insert(place) }
}

typealias ForecastRepository = AppRepository

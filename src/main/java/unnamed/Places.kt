package unnamed

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import java.io.IOException
import java.util.WeakHashMap
import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** A geocoder answer to a search, before it is saved. */
class PlaceResult(
    @JvmField val name: String,
    @JvmField val region: String,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val countryCode: String,
)

/** The names a fix resolves to. */
class PlaceInfo(@JvmField val locality: String, @JvmField val country: String)

/**
 * The app's suspend lambdas written as objects; launch and withContext run them through invoke. The completion their
 * constructors take is the compiler's slot and stays unused.
 */
abstract class AppBlock : Function2<Any?, Any?, Any?> {
    abstract suspend fun run(): Any?
    override fun invoke(p1: Any?, p2: Any?): Any? = callSuspend(p2 as Continuation) { run() }
}

/**
 * A search returns at most 5 places.
 */
private const val MAX_RESULTS = 5

/**
 * Geocoders are keyed weakly by application context, so an entry goes once its context is
 * collected. WeakHashMap is not thread-safe, hence the lock.
 */
private val geocoders = WeakHashMap<Context, Geocoder>()

/** The app's one geocoder, so that all lookups go to the same service (and a run under Robolectric can play it). */
fun geocoder(context: Context): Geocoder = synchronized(geocoders) { geocoders.getOrPut(context.applicationContext) { Geocoder(context.applicationContext) } }

/** From API 33 the geocoder answers through a listener; the blocking form before that. */
@Suppress("DEPRECATION")
private suspend fun geocode(blocking: Geocoder.() -> List<Address>?, listening: Geocoder.(Geocoder.GeocodeListener) -> Unit): List<Address> {
    // ResourceStrings.appContext must be set before the first lookup, or this throws
    // NullPointerException.
    val geocoder = geocoder(ResourceStrings.appContext!!)
    // A null answer from the blocking form becomes an empty list, the same as no match.
    if (Build.VERSION.SDK_INT < 33) return geocoder.blocking().orEmpty()
    return suspendCancellableCoroutine { c ->
        geocoder.listening(object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) = c.resume(addresses)
            // Errors become IOException, so callers handle both API forms the same way. A null
            // message gives an IOException with no message.
            override fun onError(message: String?) = c.resumeWithException(IOException(message))
        })
    }
}

/** Places matching the query, run on the IO dispatcher. */
@Suppress("DEPRECATION")
class SearchBlock(private val query: String, completion: Continuation?, kind: Int) : AppBlock() {
    override suspend fun run(): Any? =
        geocode({ getFromLocationName(query, MAX_RESULTS) }, { getFromLocationName(query, MAX_RESULTS, it) }).map { a ->
            PlaceResult(
                a.locality ?: a.featureName ?: query,
                listOfNotNull(a.adminArea, a.countryName).distinct().joinToString(", "),
                a.latitude, a.longitude, a.countryCode ?: "",
            )
        }
}

/** The locality and country of a fix, or null when the geocoder knows none. */
@Suppress("DEPRECATION")
class ReverseGeocodeBlock(private val latitude: Double, private val longitude: Double, completion: Continuation?) : AppBlock() {
    override suspend fun run(): Any? =
        geocode({ getFromLocation(latitude, longitude, 1) }, { getFromLocation(latitude, longitude, 1, it) }).firstOrNull()?.let { a ->
            PlaceInfo(
                a.locality ?: a.subAdminArea ?: a.adminArea ?: Strings.getString(arrayOf(), R.string.location_current),
                a.countryName ?: Strings.getString(arrayOf(), R.string.location_unknown_region),
            )
        }
}

/** The device's position: CommonUtils.fetchLastLocation. */
class LocationProvider private constructor() {
    fun getCurrentLocation(context: Context, continuation: Continuation): Any? =
        callSuspend(continuation) { CommonUtils().fetchLastLocation(context) }

    fun currentLocation(continuation: Continuation): Any? = getCurrentLocation(ResourceStrings.appContext!!, continuation)

    /**
     * The constructor is private, so this is the only instance.
     */
    companion object { @JvmField val INSTANCE = LocationProvider() }
}

/** Hands the single fix to the waiting request (API 30 and later). */
class LocationConsumer(private val continuation: CancellableCont) : Consumer<Location?> {
    /**
     * A null fix resumes the request with null, not with an exception.
     */
    override fun accept(location: Location?) { continuation.resumeWith(location) }
}

/** The same before API 30, through requestSingleUpdate. */
class SingleLocationListener(private val continuation: CancellableCont) : LocationListener {
    override fun onLocationChanged(location: Location) { continuation.resumeWith(location) }
}

/** A cancelled request stops listening. */
class RemoveUpdatesHandler(kind: Int, private val manager: LocationManager, private val listener: LocationListener) : Function1<Throwable?, Any?> {
    override fun invoke(cause: Throwable?): Any? = manager.removeUpdates(listener)
}

class CancelSignalHandler(private val signal: CancellationSignal, kind: Int) : Function1<Throwable?, Any?> {
    override fun invoke(cause: Throwable?): Any? = signal.cancel()
}

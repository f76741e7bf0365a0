// Stand-in for Google datatransport's backend registry pieces (TransportBackend, CreationContext, Clock,
// the backend factory provider): what BackendRegistry reads and builds.
package unnamed

import android.content.Context
import com.google.android.datatransport.cct.CctBackendFactory

class Backend(@JvmField val context: BackendContext)

class BackendContext(
    @JvmField val applicationContext: Context,
    @JvmField val wallClock: TimeClock,
    @JvmField val monotonicClock: TimeClock,
    @JvmField val backendName: String,
)

fun interface TimeClock {
    fun getTime(): Long
}

class CreationConfig(@JvmField val context: Any?, @JvmField val wallClock: Any?, @JvmField val monotonicClock: Any?)

/** Only the CCT backend ("cct") is known; any other name has no factory. */
class BackendFactoryLoader {
    @JvmField var cache: Map<String, String>? = null
    @JvmField var applicationContext: Context? = null

    /**
     * Unlike datatransport, reads no manifest metadata for other backends.
     */
    fun getBackendFactory(name: String): CctBackendFactory? = if (name == "cct") CctBackendFactory() else null
}

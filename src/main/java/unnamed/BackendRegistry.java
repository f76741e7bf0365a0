/*
 * Lazily creates one Backend per name and caches it. On a miss it asks the loader for a factory
 * for that name, builds a BackendContext from the shared CreationConfig's context and two clocks
 * plus the name, and stores the factory's result. Only getOrCreateBackend is synchronized, so
 * callers that go through it for the same name get one shared instance.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry {

    public final BackendFactoryLoader factoryProvider;
    public final CreationConfig config;
    public final HashMap backends = new HashMap();

    public BackendRegistry(Context applicationContext, CreationConfig config) {
        BackendFactoryLoader loader = new BackendFactoryLoader();
        loader.cache = null;
        loader.applicationContext = applicationContext;
        this.factoryProvider = loader;
        this.config = config;
    }

    /**
     * When no factory exists for the name, this returns null and caches nothing, so a later call
     * looks the name up again. Otherwise every call after the first returns the backend stored on
     * that first call.
     */
    public final synchronized Backend getOrCreateBackend(String name) {
        if (!this.backends.containsKey(name)) {
            CctBackendFactory backendFactory = this.factoryProvider.getBackendFactory(name);
            if (backendFactory == null) {
                return null;
            }
            CreationConfig creationContext = this.config;
            Context context = (Context) creationContext.context;
            TimeClock wallClock = (TimeClock) creationContext.wallClock;
            TimeClock monotonicClock = (TimeClock) creationContext.monotonicClock;
            BackendContext backendContext = new BackendContext(context, wallClock, monotonicClock, name);
            Backend backend = backendFactory.create(backendContext);
            this.backends.put(name, backend);
        }
        return (Backend) this.backends.get(name);
    }
}

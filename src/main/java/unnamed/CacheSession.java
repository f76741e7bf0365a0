/*
 * Holds a timestamp, an empty insertion-ordered map, and a collector built from the setup's buffer
 * with this session as its provider; getCollector returns that collector.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class CacheSession implements CollectorProvider {
    public final long timestamp;
    public final LinkedHashMap entries;
    public final CollectorImpl collector;

    public CacheSession(Setup setup, long timestamp) {
        this.timestamp = timestamp;
        this.entries = new LinkedHashMap();
        this.collector = new CollectorImpl(setup.buffer, this, 4);
    }

    @Override // unnamed.CollectorProvider
    public final Collector getCollector() {
        return this.collector;
    }
}

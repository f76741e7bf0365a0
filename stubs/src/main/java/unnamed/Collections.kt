// Stand-in for androidx.collection (MutableObjectList), androidx.arch.core (DefaultTaskExecutor's thread
// factory) and androidx.customview.poolingcontainer (the listener holder kept as a view tag): what the code builds.
package unnamed

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

// Built only; nothing adds to them or reads them.
class SizedContainer @JvmOverloads constructor(@JvmField val capacity: Int = 16)

class ViewTagHolder

class WorkerThreadFactory : ThreadFactory {
    private val count = AtomicInteger()
    override fun newThread(r: Runnable) = Thread(r, "arch_disk_io_${count.getAndIncrement()}")
}

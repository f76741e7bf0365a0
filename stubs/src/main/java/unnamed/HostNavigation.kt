// Stand-in for androidx navigation / navigation-compose: destinations in graphs, a controller with a back stack of
// entries, the nav-options builder and the host's lifecycle and entry tracking, as the merged lambdas call them.
package unnamed

open class Destination(id: Int) {
    class Identity(@JvmField val id: Int)

    @JvmField val identity = Identity(id)
    @JvmField var parent: NavGraph? = null

    companion object { @JvmField val TYPE_ID = 0 }
}

class NavGraph(id: Int, @JvmField val startId: Int) : Destination(id) {
    @JvmField val nodes = LinkedHashMap<Int, Destination>()

    fun add(node: Destination) { node.parent = this; nodes[node.identity.id] = node }
    fun find(id: Int): Destination? = nodes[id]

    companion object { @JvmField val TYPE_ID = 1 }
}

object DestinationHierarchy {
    /** The destination, then its parents up to the root graph. */
    @JvmStatic fun of(destination: Destination): Sequence<Destination> = generateSequence(destination) { it.parent }
}

/** Sequence step from a graph to its start destination (26); leaves end the sequence. */
class NodeLambda(@JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = (p1 as? NavGraph)?.let { it.find(it.startId) }
}

class BackStackEntry(@JvmField val destination: Destination) {
    @JvmField var tracked = false
}

class AnimOptions {
    @JvmField var enterAnim = -1
    @JvmField var exitAnim = -1
}

class NavOptionsBuilder {
    @JvmField val anim = AnimOptions()
    @JvmField var popUpToId = -1
    @JvmField var popUpToSet = false
}

/** NavController: the graph, its back stack, and the lifecycle it follows. */
open class NavigationController {
    @JvmField var rootGraph: NavGraph? = null
    @JvmField val backStack = ArrayList<BackStackEntry>()
    @JvmField var lifecycleOwner: LifecycleOwner? = null
    @JvmField val lifecycleObserver: LifecycleObserver = object : LifecycleObserver {}

    fun currentDestination(): Destination? = backStack.lastOrNull()?.destination

    fun setGraph(graph: NavGraph) {
        rootGraph = graph
        backStack.clear()
        // Only direct children of the root graph are found, whereas androidx also searches nested
        // graphs.
        graph.find(graph.startId)?.let { backStack.add(BackStackEntry(it)) }
    }

    /** Goes to the destination id of the root graph; options may pop the stack back to popUpToId first. */
    fun navigate(id: Int, options: Function1<NavOptionsBuilder, *>?) {
        val node = rootGraph?.find(id) ?: throw IllegalArgumentException("Navigation destination $id is unknown")
        // Enter and exit animations set in the options are never applied, unlike androidx.
        val b = NavOptionsBuilder().also { options?.invoke(it) }
        if (b.popUpToSet) while (backStack.size > 1 && currentDestination()?.identity?.id != b.popUpToId) backStack.removeAt(backStack.size - 1)
        backStack.add(BackStackEntry(node))
        SnapshotState.written()
    }

    fun popBackStack(): Boolean {
        // Keeps the start entry, whereas androidx can pop it and leave the stack empty.
        if (backStack.size <= 1) return false
        backStack.removeAt(backStack.size - 1)
        SnapshotState.written()
        return true
    }
}

/** The app's navigation handle. */
class Navigation : NavigationController()

class NavHostState(@JvmField val controller: NavigationController)

/** Marks the entries a NavHost shows, until their DisposableEffect ends (EntryLambda). */
class EntryTracker {
    @JvmField val entries = LinkedHashSet<BackStackEntry>()

    companion object {
        @JvmStatic fun track(tracker: EntryTracker, entry: BackStackEntry) { tracker.entries.add(entry); entry.tracked = true }
    }
}

class EntryLambda(@JvmField val entry: BackStackEntry, @JvmField val kind: Int) : DisposableEffectResult {
    override fun dispose() { entry.tracked = false }
}

/** A DisposableEffect result with nothing to undo. */
class DisposeStub(@JvmField val kind: Int) : DisposableEffectResult {
    override fun dispose() {}
}

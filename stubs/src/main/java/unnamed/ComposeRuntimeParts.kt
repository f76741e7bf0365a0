// Stand-in for Jetpack Compose runtime internals the merged lambdas and helpers touch (MutableVector is in
// ComposeUiNodes.kt): the slot writer's frame, the recomposer's shutdown state, DisposableEffect results, saveable
// registries, state setters and the snapshotFlow body.
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The changelist's slot writer: slots of the open groups, the innermost on top of groupStack. */
class SlotTable(@JvmField var slots: Array<Any?>) {
    class Frame(@JvmField val slotCount: Int)

    @JvmField var slotIndex = 0
    @JvmField var groupStack = arrayOf<Frame>()
    @JvmField var groupCount = 0
}

/**
 * Only two of Compose's Recomposer states; ShuttingDown, Inactive, InactivePendingWork and
 * PendingWork are absent in this stub.
 */
enum class RunnerState { ShutDown, Idle }

/** The recomposer's state as its shutdown handler sets it. */
class CompositionRunner {
    @JvmField val stateLock = Any()
    @JvmField var closeCause: Throwable? = null
    @JvmField val state = StateValue(RunnerState.Idle)
}

interface SaveableHolder
interface SaveableTarget

/** A saveable registry: restored values by key; pending holds the values registered while the effect lives. */
class SaveableRegistry(@JvmField val holder: SaveableHolder?, @JvmField val restored: Map<*, *>?, @JvmField val target: SaveableTarget?) {
    @JvmField val pending = java.util.LinkedList<Any?>()
}

/** The DisposableEffect results of the merged effect lambdas: 1 deactivates a key registration, 2 drops a pending value. */
class DisposeLambda(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : DisposableEffectResult {
    override fun dispose() {
        when (kind) {
            1 -> (first as KeyRegistration).active.setValue(false)
            2 -> (first as SaveableRegistry).pending.remove(second)
        }
    }
}

/** Sets the state (or produce scope) to each value it is given: as a callback, and as a flow collector. */
class StateSetter(@JvmField val state: MutableValueState, @JvmField val kind: Int) : Function1<Any?, Any?>, FlowCollector<Any?> {
    override fun invoke(p1: Any?): Any? { state.setValue(p1); return Unit }
    override suspend fun emit(value: Any?) = state.setValue(value)
}

/** snapshotFlow's body: emits what reader reads, again after each state write that changes it. */
class SnapshotFlowBlock(@JvmField val reader: Function0<*>, completion: Continuation<*>?) : Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(collector: Any?, completion: Any?): Any? {
        val body: suspend FlowCollector<Any?>.() -> Unit = { EffectsKt.snapshotFlow { reader.invoke() }.collect(this) }
        return body.startCoroutineUninterceptedOrReturn(collector as FlowCollector<Any?>, completion as Continuation<Unit>)
    }
}

// Stand-in for library-internal names whose library the code does not tell: the holders, markers and small
// interfaces of the merged lambdas and small files that name them. None of them is on a job's path; they carry
// what their callers read and call.
package unnamed

import android.view.View

// CacheSession
interface Collector
interface CollectorProvider {
    fun getCollector(): Collector
}
class CollectorImpl(@JvmField val buffer: Any?, @JvmField val provider: CollectorProvider, @JvmField val kind: Int) : Collector
class Setup(@JvmField val buffer: Any?)

// ConfigHolder, ContentHolder, DefaultSpec, SetContainer, TaggedValue, StateWrapper, KeyWrapper
class QualifiedName(@JvmField val kind: Int)
class SpecConfig(@JvmField val kind: Int, @JvmField val name: QualifiedName)
abstract class ContentBase
class ContentSource
abstract class BaseSpec
interface SetHolder
class TagKey
interface StateHolder
class ScreenState
interface ComparableMarker

// EmptyMeasurePolicy
interface SpecFactory {
    fun create(input: SpecInput): SpecResult
}
class SpecInput
interface SpecResult
class ConstantSpec(@JvmField val kind: Int) : SpecResult

// ProviderLambda: a holder's source, unwrapped when it is lazy.
interface ServiceHolder {
    fun source(): Any?
}
object Lazies {
    @JvmStatic fun unwrap(source: Any?): Any? = if (source is Lazy<*>) source.value else source
}
class PrimaryService
class SecondaryService

// SortComparator
class RankedItem(@JvmField val rank: Int)
class IndexedEntry(@JvmField val index: Int)
class Span(@JvmField val start: Int, @JvmField val end: Int)
class KeyedItem(@JvmField val key: Int)
object Comparators {
    @Suppress("UNCHECKED_CAST")
    @JvmField val fallback: (Any?, Any?) -> Any? = { a, b -> compareValues(a as Comparable<Any>?, b as Comparable<Any>?) }
}

// CaseInvoker
class Aligner
class ContentOwner
class AlignLambda(@JvmField val aligner: Aligner, @JvmField val kind: Int)
class TransformResult(@JvmField val owner: ContentOwner, @JvmField val lambda: AlignLambda)
class ChildHandle
class ChildHolder(@JvmField val parent: Parent) {
    interface Parent {
        fun detach(handle: ChildHandle)
    }
}
class RequestResult
interface PendingRequest {
    fun cancel()
}
class RequestHandler {
    @JvmField var outgoingRequest: PendingRequest? = null
}
class PaddingHost(@JvmField val view: View)
class PaddingRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
class ObserverHost
class ObserverHandle
interface OutputSink {
    fun accept(value: Any?)
}
interface ProgressListener {
    fun onProgress(value: Any?)
}
class DataSnapshot
class SnapshotDiff(@JvmField val last: DataSnapshot?, @JvmField val current: DataSnapshot?)
class RegistryKey
class KeyRegistration(@JvmField val registry: Registry, @JvmField val active: MutableState) {
    interface Registry {
        fun register(key: RegistryKey)
    }
}
class DiffHolder(@JvmField val diffState: MutableState)
class Operation {
    @JvmField var continuation: ResumableContinuation? = null
}

// ViewUtils, SuspendContinuation, ForwardingContentLambda, ContentLambda, ResumableWorkCoroutine,
// MultiStateSuspendLambda, EclipseSearchLambda
class Factory(@JvmField val kind: Int)
interface Controller {
    fun execute(api: String, factory: Factory, continuation: Any?): Any?
}
interface Visitor
class MachineState
class CallbackHolder
interface SuspendTarget {
    fun execute(arg: Any?, continuation: Any?): Any?
}
class Callback
interface FoldState {
    fun render(state: Any?, modifier: Any?, callback: Callback?, enabled: Boolean, duration: Long, composer: Any?, flags: Int)
}
class PanelState
class WindowController(@JvmField val hostView: ComposeHost)
/** The two launched effects of the window host content (kinds 0 and 1); the stand-in host needs neither. */
class HostEffect(@JvmField val controller: WindowController, completion: Continuation?, @JvmField val kind: Int) : EmptySuspendLambda(completion), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation): Continuation = HostEffect(controller, completion, kind)
}
interface HostContent {
    fun render(hostView: Any?, content: Any?, composer: Any?, flags: Int)
}
interface ItemProcessor
interface ActionTarget {
    fun activate()
    fun deactivate()
}
class TrackerState
class EventLog

/** A suspend lambda whose stand-in body has nothing to wait for: it ends at once. Subclasses say how to copy themselves. */
abstract class EmptySuspendLambda(completion: Continuation?) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation) as ContinuationBase).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        return Unit
    }
}

// The two collectors EclipseSearchLambda's state 1 launches (state 1 is never built by the app).
class ObserveLambda(@JvmField val provider: Any?, @JvmField val tracker: TrackerState, completion: Continuation?, @JvmField val kind: Int) :
    EmptySuspendLambda(completion) {
    override fun create(value: Any?, completion: Continuation): Continuation = ObserveLambda(provider, tracker, completion, kind)
}
class MultiTaskLambda(@JvmField val provider: Any?, @JvmField val log: EventLog, completion: Continuation?, @JvmField val kind: Int) :
    EmptySuspendLambda(completion) {
    override fun create(value: Any?, completion: Continuation): Continuation = MultiTaskLambda(provider, log, completion, kind)
}

// SuspendStateMachine variants 1, 17, 18, 23 and 29
interface ObservedSource {
    fun getValue(): Any?
}
interface StateSource : ObservedSource
/** The snapshotFlow reader of a source (kind is its merged-lambda selector). */
open class SourceReader(@JvmField val source: ObservedSource, @JvmField val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = source.getValue()
}
class StateReader(source: StateSource, kind: Int) : SourceReader(source, kind)
/** Puts each value the snapshot flow of the source emits into the holder. */
class SourceCollector(@JvmField val scope: Any?, @JvmField val source: ObservedSource, @JvmField val holder: ValueHolder, @JvmField val kind: Int) :
    kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        holder.setValue(value)
    }
}
class PendingValue(@JvmField val key: Any?, @JvmField val source: ObservedSource, @JvmField val mutex: MutexLike) {
    @JvmField var observer: Observer? = null
    @JvmField var lastValue: Any? = null
    @JvmField var waiter: Waiter? = null

    fun interface Observer {
        fun notifyStart(owner: PendingValue, marker: Any?, key: Any?)
    }
    fun interface Waiter {
        fun resumeWith(value: Any?)
    }
}
class ValueSink
class RunInput
class ResultHolder {
    @JvmField var value: Any? = null
}
interface ValueLoader {
    fun load(continuation: Any?): Any?
}
interface ScopedRunner {
    fun runIn(scope: Any?, input: RunInput, continuation: Any?): Any?
}

// The small interfaces the merged CommonUtils implements. The protobuf MessageInfoFactory and DataStore
// Serializer are in the DataStore stand-in.
interface HorizontalArrangement {
    fun spacing(): Float
    fun arrange(scope: ScreenDensity, totalSize: Int, sizes: IntArray, direction: Direction, positions: IntArray)
}
interface VerticalArrangement {
    fun spacing(): Float
    fun arrange(scope: ScreenDensity, totalSize: Int, sizes: IntArray, positions: IntArray)
}
interface SnapshotMutationPolicy {
    fun equivalent(first: Any?, second: Any?): Boolean
}
/** A second equivalence callback. */
interface g82 {
    fun k(first: Any?, second: Any?): Boolean
}
/** androidx.window WindowMetricsCalculator, as CommonUtils implements it. */
interface WindowMetricsCalculatorCompat {
    fun computeWindowMetrics(context: android.content.Context, densityHelper: DensityCompatHelper): WindowMetrics?
}
/** A text boundary function: offset to a packed range. */
interface BoundaryFunction {
    fun getBoundary(source: SelectableInfo, index: Int): Long
}
interface py0 {
    fun b()
}
interface Cancellable {
    fun cancel()
}
interface zy {
    fun d(target: Clearable)
}
interface Clearable {
    fun clear()
}
/** The sentinels of Defaults (sentinelStart/End): kind, payload, index. EmptyMarker is a SlotMarker instead. */
class Marker(@JvmField val kind: Int, @JvmField val value: Any?, @JvmField val index: Int)

// Stand-in for the kotlinx.coroutines flow, channel, job, deferred and mutex names the code calls
// under renamed forms. Names only Kotlin code uses are aliases of the real kotlinx types, with the
// continuation-passing calls the state-machine bodies make (collect(collector, cont), join(cont)...) as
// extensions that hand on to the suspending kotlinx function. Where kotlinx keeps the class internal
// (BufferedChannel, CancellableContinuationImpl, CompletableDeferred's makeCompleting, ProducerCoroutine,
// SharedFlowImpl, Symbol) a small wrapper over the public kotlinx API takes its place.
@file:Suppress("UNCHECKED_CAST")
@file:OptIn(ExperimentalForInheritanceCoroutinesApi::class, ExperimentalCoroutinesApi::class)
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation as KContinuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex

// Jobs.
typealias WaitableJob = Job
typealias JobHandle = Job
typealias CoroutineJob = Job
typealias CoroutineJobImpl = Job
object CoroutineJobKey { @JvmField val Key: CoroutineContext.Key<Job> = Job.Key }
fun Job.join(cont: KContinuation<Any?>): Any? = callSuspend(cont) { join() }

// A suspending block called as block(continuation).
typealias SuspendBlock = Function1<Any?, Any?>

// Flows and collectors.
typealias SourceFlow = Flow<Any?>
typealias ValueCollector = FlowCollector<Any?>
interface DataFlow : Flow<Any?>
fun Flow<Any?>.collect(collector: FlowCollector<Any?>, cont: KContinuation<Any?>): Any? = callSuspend(cont) { collect(collector) }
fun FlowCollector<Any?>.emit(value: Any?, cont: KContinuation<Any?>): Any? = callSuspend(cont) { emit(value) }
/** The collector a flow hands out once it has failed: collecting into it rethrows. */
class ThrowingCollector(@JvmField val error: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw error
}
/** flow {} with its block as a (collector, continuation) function. */
// Given a flow, it is DataStore's data flow mapping each state to its value.
class LambdaFlow(block: Any?, flags: Int) : Flow<Any?> by (
    if (block is Flow<*>) (block as Flow<Any?>).map { storeValue(it) }
    else kotlinx.coroutines.flow.flow(block as suspend FlowCollector<Any?>.() -> Unit))
/** Flow.map with its transform as a (value, continuation) function. */
class MappedFlow(upstream: Flow<Any?>, transform: Any?, flags: Int) :
    Flow<Any?> by upstream.map(transform as suspend (Any?) -> Any?)
/** MutableStateFlow with the compare-and-set the code calls; a null expected value sets unconditionally. */
open class StateValue(initial: Any?) : MutableStateFlow<Any?> by MutableStateFlow(initial) {
    fun updateState(expected: Any?, update: Any?): Boolean =
        if (expected == null) { value = update; true } else compareAndSet(expected, update)
}
// The app's Kotlin calls the flow's value accessors by their Java names.
fun StateValue.getValue(): Any? = value
fun StateValue.setValue(update: Any?) { value = update }
/** MutableSharedFlow built from the total capacity the code computes. */
class SharedBuffer(replay: Int, capacity: Int, overflow: BufferOverflow) :
    MutableSharedFlow<Any?> by MutableSharedFlow(replay, capacity - replay, overflow)
class Symbol(@JvmField val symbol: String, flags: Int) { override fun toString() = "<$symbol>" }

// Channels. EventChannel is a kotlinx Channel; BufferedChannel wraps one so that trySend answers
// with the result objects the code tests (ChannelClosed / ChannelFailed) instead of the inline class.
typealias EventChannel = Channel<Any?>
typealias EventChannelIterator = ChannelIterator<Any?>
fun ChannelIterator<Any?>.hasNext(cont: KContinuation<Any?>): Any? = callSuspend(cont) { hasNext() }
object ChannelResults { @JvmStatic fun getOrNull(result: ChannelResult<Any?>) = result.getOrNull() }
typealias ChannelClosedError = kotlinx.coroutines.channels.ClosedSendChannelException
class ChannelClosed(@JvmField val cause: Throwable?)
object ChannelFailed
interface ReceivableChannel { fun cancel(cause: Throwable?) }
open class BufferedChannel(@JvmField val channel: Channel<Any?>) : ReceivableChannel {
    constructor(capacity: Int, overflow: BufferOverflow) : this(Channel<Any?>(capacity, overflow))
    fun trySend(element: Any?): Any? {
        val result = channel.trySend(element)
        return when {
            result.isSuccess -> Unit
            result.isClosed -> ChannelClosed(result.exceptionOrNull())
            else -> ChannelFailed
        }
    }
    // The code cancels with null or with the CancellationException cancelConsumed made.
    override fun cancel(cause: Throwable?) = channel.cancel(cause as CancellationException?)
}
class ChannelIteratorImpl(channel: BufferedChannel) {
    private val iterator = channel.channel.iterator()
    fun hasNext(cont: KContinuation<Any?>): Any? = callSuspend(cont) { iterator.hasNext() }
    fun next(): Any? = iterator.next()
}
object ChannelUtils {
    // kotlinx's cancelConsumed: a failure of the consumer cancels the channel with it as the cause.
    @JvmStatic fun cancelConsumed(channel: ReceivableChannel, cause: Throwable?) = channel.cancel(
        cause as? CancellationException ?: cause?.let { CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) } })
}

// Deferreds: the code completes them with a value or a CompletedFailure and awaits them.
class CompletedFailure(@JvmField val cause: Throwable, handled: Boolean)
interface JobCore { fun makeCompleting(state: Any?): Boolean }
class DeferredValue : JobCore {
    @JvmField val deferred = CompletableDeferred<Any?>()
    override fun makeCompleting(state: Any?) =
        if (state is CompletedFailure) deferred.completeExceptionally(state.cause) else deferred.complete(state)
    fun await(cont: KContinuation<Any?>): Any? = callSuspend(cont) { deferred.await() }
}
object Deferreds { @JvmStatic fun create() = DeferredValue() }

// Mutex: the code locks with its own continuation and unlocks with an owner.
interface MutexLike {
    fun lock(cont: KContinuation<Any?>): Any?
    fun unlock(owner: Any?)
}
typealias SuspendLock = MutexLike
class MutexImpl : MutexLike {
    @JvmField val mutex = Mutex()
    override fun lock(cont: KContinuation<Any?>): Any? = callSuspend(cont) { mutex.lock() }
    override fun unlock(owner: Any?) = mutex.unlock(owner)
}

/**
 * The cancellable continuation a body builds around its own (intercepted) continuation: made through
 * kotlinx's suspendCancellableCoroutine, which resumes the body when the value arrives. getResult
 * answers COROUTINE_SUSPENDED unless the value was already there.
 */
class CancellableCont(mode: Int, delegate: KContinuation<Any?>) {
    /**
     * The mode argument is ignored; suspendCancellableCoroutine always resumes in kotlinx's
     * cancellable mode.
     */
    private lateinit var cont: CancellableContinuation<Any?>
    private val result = callSuspend(delegate) { suspendCancellableCoroutine { cont = it } }
    /**
     * Empty, unlike the kotlinx call: suspendCancellableCoroutine has already tied cancellation to
     * the parent job.
     */
    fun initCancellability() {}
    fun invokeOnCancellation(handler: Function1<Throwable?, Any?>) = cont.invokeOnCancellation { handler(it) }
    fun getResult(): Any? = result
    fun resumeWith(value: Any?) = if (value is ResultFailure) cont.resumeWith(Result.failure(value.exception)) else cont.resumeWith(Result.success(value))
    fun cancel(cause: Throwable?) = cont.cancel(cause)
}

// coroutineScope {} under its renamed holders (the other members of these holders are other areas').
object CoroutineHelpers {
    @JvmStatic fun coroutineScope(block: Any?, cont: KContinuation<Any?>): Any? = callSuspend(cont) { kotlinx.coroutines.coroutineScope(suspendBlock<Any?>(block)) }
}

// Producers (channelFlow / callbackFlow): a producer coroutine sending into a channel.
typealias ChannelProducer = ProducerScope<Any?>
object ProducerUtils {
    @JvmStatic fun awaitClose(scope: ProducerScope<Any?>, block: Function0<Any?>, cont: KContinuation<Any?>): Any? = callSuspend(cont) { scope.awaitClose { block() } }
}
class ProducerJob(context: CoroutineContext, @JvmField val buffer: BufferedChannel) :
    ProducerScope<Any?>, kotlinx.coroutines.channels.SendChannel<Any?> by buffer.channel {
    private val scope = kotlinx.coroutines.CoroutineScope(context)
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
    override val channel get() = this
    /** Runs the producer block with [receiver] in this scope; the channel closes when it ends. */
    fun start(start: CoroutineStart, receiver: Any?, block: Any?) {
        scope.launch(start = start) {
            try { (block as suspend Any?.() -> Any?).invoke(receiver); close(null) } catch (e: Throwable) { close(e); throw e }
        }
    }
}
object CoroutineSupport {
    @JvmField val marker = Symbol("NO_OWNER", 0)
    @JvmStatic fun createChannel(capacity: Int, flags: Int, overflow: BufferOverflow) =
        BufferedChannel(capacity, if (flags and 2 != 0) BufferOverflow.SUSPEND else overflow)
    @JvmStatic fun newCoroutineContext(scope: CoroutineScope, context: CoroutineContext) = scope.coroutineContext + context
}
object FlowEmitters {
    /**
     * consume is ignored: kotlinx emitAll(channel) always cancels the channel once collection ends
     * or fails, so false acts as true.
     */
    @JvmStatic fun emitAll(collector: FlowCollector<Any?>, producer: ProducerJob, consume: Boolean, cont: KContinuation<Any?>): Any? =
        callSuspend(cont) { collector.emitAll(producer.buffer.channel) }
}
/** kotlinx ChannelFlow: where and how its producer runs, and what it sends (collectTo). */
abstract class ChannelFlowBase(@JvmField val context: CoroutineContext, @JvmField val capacity: Int, @JvmField val onBufferOverflow: BufferOverflow) {
    abstract fun collectTo(scope: ProducerScope<Any?>, cont: KContinuation<Any?>): Any?
}

// The flow operators the data-store flow chains (SuspendStateMachine variant 5), told apart as the
// code builds them: CombinedFlow(action, upstream) runs the action on start, CombinedFlow(upstream,
// predicate, 1) drops the leading values the predicate accepts; OperatorFlow(upstream, predicate, 3)
// takes values while the predicate holds, OperatorFlow(upstream, action, 1) runs the action on completion.
class CombinedFlow(first: Any?, second: Any?, variant: Int = 0) : Flow<Any?> by (
    if (variant == 0) (second as Flow<Any?>).onStart(first as suspend FlowCollector<Any?>.() -> Unit)
    else (first as Flow<Any?>).dropWhile(second as suspend (Any?) -> Boolean))
class OperatorFlow(upstream: Flow<Any?>, block: Any?, variant: Int) : Flow<Any?> by (
    if (variant == 3) upstream.takeWhile(block as suspend (Any?) -> Boolean)
    else upstream.onCompletion(block as suspend FlowCollector<Any?>.(Throwable?) -> Unit))

/** A collector forwarding each value into a sink collector (the scope is the one it collects in). */
class ForwardingCollector(variant: Int, @JvmField val sink: Any?, @JvmField val scope: Any?) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = (sink as FlowCollector<Any?>).emit(value)
}

/** Suspend lambdas the coroutine internals build: 10 is a channel flow's producer body, 18 a database block. */
class LambdaBlock(@JvmField val first: Any?, @JvmField val second: Any?, completion: KContinuation<Any?>?, @JvmField val kind: Int) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField var scope: Any? = null
    constructor(first: Any?, completion: KContinuation<Any?>?, kind: Int) : this(first, null, completion, kind)
    override fun create(value: Any?, completion: KContinuation<Any?>) = LambdaBlock(first, second, completion, kind).also { it.scope = value }
    override fun invoke(p1: Any?, p2: Any?) = (create(p1, p2 as KContinuation<Any?>) as LambdaBlock).invokeSuspend(Unit)
    private var started = false
    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        // A resume after collectTo suspended lands here and ends the block with Unit, dropping the
        // resumed value, instead of re-entering a state machine.
        if (started) return Unit
        started = true
        return if (kind == 10) (first as ChannelFlowBase).collectTo(scope as ProducerScope<Any?>, this).let { if (it === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) it else Unit }
        else (first as Database).inTransaction { (second as DatabaseTask)((first as Database).connection) }
    }
}

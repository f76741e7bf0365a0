/*
 * Runs many unrelated suspend lambdas through one resumable class. The constructor records a
 * variant number and up to three captured values. create copies the instance for each new run,
 * placing the invocation argument in first or second. invokeSuspend then dispatches on variant to
 * that lambda's body. Each body is a label-driven state machine: at label 0 it runs up to a
 * suspending call, saves the locals it still needs in first or second, bumps label, and returns
 * COROUTINE_SUSPENDED if the callee suspended. The continuation later calls invokeSuspend with the
 * callee's result, and the body continues from the branch matching label.
 */
package unnamed

import android.content.Context
import android.icu.util.TimeZone
import android.location.LocationManager
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.widget.Toast
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope as Scope

/**
 * Coroutine body shared by several suspend lambdas; [variant] selects which one runs,
 * [label] holds the resume point and [first], [second], [third] hold captured values.
 */
@Suppress("DEPRECATION", "NewApi", "MissingPermission")
class SuspendStateMachine : SuspendBody, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the running body. It is 0 before the first step and is set to a small number
     * just before each suspending call. A label that a body does not expect raises
     * Errors.illegalState with RESUME_ERROR and returns null.
     */
    @JvmField var label: Int = 0
    /**
     * Picks the body run by invokeSuspend and the copying rule used by create. Any number without
     * its own branch, including 29, runs invokeSuspend's else branch, and create turns such
     * numbers into 29.
     */
    @JvmField val variant: Int
    /**
     * The one captured value that never changes. create passes it unchanged to every copy, so all
     * runs of one lambda share it.
     */
    @JvmField val third: Any?
    @JvmField var second: Any? = null
    /**
     * first and second start as captured values but double as spill slots. Before suspending, a
     * body writes here whatever it must read again after resuming, and some bodies set them back
     * to null so the references are not held any longer.
     */
    @JvmField var first: Any? = null

    /**
     * Form used when both first and second are captured. The arity 2 passed to the superclass
     * matches the (argument, continuation) pair that invoke receives.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: CoroutineContinuation?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Two-capture form. first stays null until create or the body fills it, usually with the
     * invocation argument.
     */
    constructor(second: Any?, third: Any?, completion: CoroutineContinuation?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.second = second
        this.third = third
    }

    /**
     * One-capture form. first and second both start null; for variants 5 and 24, create then puts
     * the invocation argument into second.
     */
    constructor(third: Any?, completion: CoroutineContinuation?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.third = third
    }

    /**
     * Body of variant 24. On first entry second holds the produce scope from the invocation and
     * third a LocationsViewModel. The body asks the view model's location provider for the current
     * location and sets whatever value it gets on the scope, either at once or after resuming at
     * label 1 with that value as result.
     */
    private fun resumeCurrentLocation(result: Any?): Any? {
        var scope = second as ProduceScope?
        val value: Any?
        if (label != 0) {
            if (label != 1) {
                Errors.illegalState(RESUME_ERROR)
                return null
            }
            scope = first as ProduceScope
            ResultChecks.throwOnFailure(result)
            value = result
        } else {
            ResultChecks.throwOnFailure(result)
            val viewModel = third as LocationsViewModel
            // The scope moves from second to first before suspending, and the resumed branch reads
            // it back from first. second is cleared and is not consulted again.
            second = null
            first = scope
            label = 1
            // When currentLocation returns a value without suspending, the check below is skipped
            // and that value is set on the scope straight away.
            value = (viewModel.services.locationProvider.getValue() as LocationProvider).currentLocation(this)
            val suspended = COROUTINE_SUSPENDED
            if (value === suspended) {
                return suspended
            }
        }
        (scope as ProduceScopeImpl).setValue(value)
        return Unit
    }

    /**
     * Body of variant 25. It collects the flow in third into the produce scope that create placed
     * in first. Labels 1 and 2 both resume the same way, only checking the result, so the two
     * paths differ only in which context the collection runs in.
     */
    private fun resumeCollectState(result: Any?): Any? {
        val flow = third as SourceFlow
        val context = second as CoContext
        if (label == 0) {
            ResultChecks.throwOnFailure(result)
            val scope = first as ProduceScope
            // An empty context means there is nothing to switch to, so the flow is collected in
            // place through a StateSetter. Any other context goes through withContext with a
            // StepBlock built from the flow and scope.
            val isEmptyContext = context == EmptyCoroutineContext
            val suspended = COROUTINE_SUSPENDED
            if (isEmptyContext) {
                val setter = StateSetter(scope, 0)
                label = 1
                if (flow.collect(setter, this) === suspended) {
                    return suspended
                }
            } else {
                val block = StepBlock(flow, scope, null, 17)
                label = 2
                if (Coroutines.withContext(context, block, this) === suspended) {
                    return suspended
                }
            }
        } else {
            if (label != 1 && label != 2) {
                Errors.illegalState(RESUME_ERROR)
                return null
            }
            ResultChecks.throwOnFailure(result)
        }
        return Unit
    }

    /**
     * Body of variant 26. It builds a fresh TapGestureBlock from the template in first, with this
     * state machine as its continuation. It gives that block the press scope from second and the
     * pointer position from third, then runs it directly. If the block suspends, it later resumes
     * this object at label 1, which only checks for failure.
     */
    private fun resumeTapGesture(result: Any?): Any? {
        val unit = Unit
        if (label != 0) {
            if (label != 1) {
                Errors.illegalState(RESUME_ERROR)
                return null
            }
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            val template = first as TapGestureBlock
            val pressScope = second as PressScope
            val position = (third as PointerInput).position
            // label is set before the nested block runs because that block may finish later by
            // resuming this object. It must then land in the label 1 branch and not restart.
            label = 1
            val block = TapGestureBlock(template.target, template.onPress, template.scope, this)
            block.pressScope = pressScope
            block.offset = position
            val outcome = block.invokeSuspend(unit)
            val suspended = COROUTINE_SUSPENDED
            if (outcome === suspended) {
                return suspended
            }
        }
        return unit
    }

    /**
     * Body of variant 27. It waits for the job in second to finish (label 1), then invokes the
     * block in third with the scope from first (label 2). The scope is kept in first across the
     * join and cleared before the block call, since nothing after that call needs it.
     */
    private fun resumeAfterJoin(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val scope: Scope
        if (label != 0) {
            if (label != 1) {
                // Label 2 means the block has already run, so resuming there only rethrows a
                // failure and ends the body.
                if (label == 2) {
                    ResultChecks.throwOnFailure(result)
                    return Unit
                }
                Errors.illegalState(RESUME_ERROR)
                return null
            }
            scope = first as Scope
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            scope = first as Scope
            val job = second as WaitableJob
            first = scope
            label = 1
            if (job.join(this) === suspended) {
                return suspended
            }
        }
        val block = third as Function2<Any?, Any?, Any?>
        first = null
        label = 2
        if (block.invoke(scope, this) === suspended) {
            return suspended
        }
        return Unit
    }

    /**
     * Body of variant 28. It runs the runner's onStart, then the animator, then onEnd, and tries
     * onEnd whenever it is non-null even if an earlier step threw. Label 1 follows onStart, 2
     * follows animate, 3 follows onEnd on the normal path, and 4 follows onEnd after a failure,
     * with the failure kept in first. For example, if animate throws, onEnd runs at label 4 and
     * the stored failure is rethrown, at once or on that resume.
     */
    private fun resumeTransition(result: Any?): Any? {
        val runner = second as TransitionRunner
        val unit = Unit
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            // Labels 0 to 2 fall through to the shared sequence below. Labels 3 and 4 mean onEnd
            // has already been called, so they only finish.
            0, 1, 2 -> {}
            3 -> {
                ResultChecks.throwOnFailure(result)
                return unit
            }
            4 -> {
                val stored = first as Throwable
                ResultChecks.throwOnFailure(result)
                throw stored
            }
            else -> {
                Errors.illegalState(RESUME_ERROR)
                return null
            }
        }
        var failure: Throwable? = null
        // animate is cleared only on a label 2 resume, because the animation has then already run
        // and must not start again.
        var animate = true
        if (label == 2) {
            animate = false
            try {
                ResultChecks.throwOnFailure(result)
            } catch (e: Throwable) {
                failure = e
            }
        } else if (label == 1) {
            try {
                ResultChecks.throwOnFailure(result)
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            // On first entry a failed result is thrown outside any try, so it propagates before
            // onStart and onEnd are touched.
            ResultChecks.throwOnFailure(result)
            try {
                val onStart = runner.onStart
                // A null onStart leaves label at 0 and goes straight to the animation.
                if (onStart != null) {
                    label = 1
                    if (onStart.invoke(this) === suspended) {
                        return suspended
                    }
                }
            } catch (e: Throwable) {
                failure = e
            }
        }
        // The animation runs only if onStart succeeded or was absent, and only if it has not run
        // yet.
        if (failure == null && animate) {
            try {
                val animator = third as Animator
                label = 2
                if (animator.animate(runner, this) === suspended) {
                    return suspended
                }
            } catch (e: Throwable) {
                failure = e
            }
        }
        if (failure != null) {
            val onEnd = runner.onEnd
            if (onEnd != null) {
                // The failure is saved in first so the label 4 resume can throw the same exception
                // once onEnd finishes.
                first = failure
                label = 4
                // If onEnd suspends, the resume at label 4 throws the failure.
                if (onEnd.invoke(this) === suspended) {
                    return suspended
                }
            }
            throw failure
        }
        // With no failure and no onEnd the body ends here without touching label.
        val onEnd = runner.onEnd ?: return unit
        label = 3
        // As with the failure path, a suspended onEnd is finished through label 3.
        if (onEnd.invoke(this) === suspended) {
            return suspended
        }
        return unit
    }

    /**
     * Builds the fresh instance that one new run executes on; completion receives that run's final
     * result. Depending on variant, it copies first and second as captured values, or puts the
     * invocation argument into first (variants 1, 3, 6, 7, 11, 14 and others) or into second
     * (variants 5 and 24), or ignores it. For example, variant 7 later reads its gesture scope
     * from first, and variant 5 reads its collector from second.
     */
    override fun create(value: Any?, completion: CoroutineContinuation): CoroutineContinuation {
        // third is shared with every copy because no body ever reassigns it.
        val captured = third
        return when (variant) {
            0 -> SuspendStateMachine(first, second, captured, completion, 0)
            1 -> {
                val copy = SuspendStateMachine(second, captured, completion, 1)
                copy.first = value
                copy
            }
            2 -> SuspendStateMachine(first, second, captured, completion, 2)
            3 -> {
                val copy = SuspendStateMachine(second, captured, completion, 3)
                copy.first = value
                copy
            }
            4 -> SuspendStateMachine(first, second, captured, completion, 4)
            5 -> {
                val copy = SuspendStateMachine(captured, completion, 5)
                copy.second = value
                copy
            }
            6 -> {
                val copy = SuspendStateMachine(second, captured, completion, 6)
                copy.first = value
                copy
            }
            7 -> {
                val copy = SuspendStateMachine(second, captured, completion, 7)
                copy.first = value
                copy
            }
            8 -> SuspendStateMachine(first, second, captured, completion, 8)
            9 -> SuspendStateMachine(first, second, captured, completion, 9)
            // Variant 10 keeps only the channel in third; the invocation argument is ignored.
            10 -> SuspendStateMachine(captured, completion, 10)
            11 -> {
                val copy = SuspendStateMachine(second, captured, completion, 11)
                copy.first = value
                copy
            }
            12 -> SuspendStateMachine(first, second, captured, completion, 12)
            // For variants 13, 17 and 28 the argument is ignored, and the body reads everything
            // from second and third.
            13 -> SuspendStateMachine(second, captured, completion, 13)
            14 -> {
                val copy = SuspendStateMachine(second, captured, completion, 14)
                copy.first = value
                copy
            }
            15 -> {
                val copy = SuspendStateMachine(second, captured, completion, 15)
                copy.first = value
                copy
            }
            16 -> {
                val copy = SuspendStateMachine(second, captured, completion, 16)
                copy.first = value
                copy
            }
            17 -> SuspendStateMachine(second, captured, completion, 17)
            18 -> {
                val copy = SuspendStateMachine(second, captured, completion, 18)
                copy.first = value
                copy
            }
            19 -> {
                val copy = SuspendStateMachine(second, captured, completion, 19)
                copy.first = value
                copy
            }
            20 -> SuspendStateMachine(first, second, captured, completion, 20)
            21 -> {
                val copy = SuspendStateMachine(second, captured, completion, 21)
                copy.first = value
                copy
            }
            22 -> {
                val copy = SuspendStateMachine(second, captured, completion, 22)
                copy.first = value
                copy
            }
            23 -> {
                val copy = SuspendStateMachine(second, captured, completion, 23)
                copy.first = value
                copy
            }
            24 -> {
                val copy = SuspendStateMachine(captured, completion, 24)
                copy.second = value
                copy
            }
            25 -> {
                val copy = SuspendStateMachine(second, captured, completion, 25)
                copy.first = value
                copy
            }
            26 -> SuspendStateMachine(first, second, captured, completion, 26)
            27 -> {
                val copy = SuspendStateMachine(second, captured, completion, 27)
                copy.first = value
                copy
            }
            // Every other variant number becomes 29, which invokeSuspend handles in its else
            // branch.
            28 -> SuspendStateMachine(second, captured, completion, 28)
            else -> SuspendStateMachine(captured, completion, 29)
        }
    }

    /**
     * Starts a new run: create copies this instance, with p1 as the argument and p2 as the
     * completion. The copy's first step is then driven with Unit as a successful initial result.
     * The return value is either the body's final result or COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as CoroutineContinuation) as SuspendStateMachine).invokeSuspend(Unit)

    /**
     * Entry point for the first step and for every later resume. result is Unit at first, and
     * afterwards the value or failure of the call the body suspended on. Most branches pass result
     * to ResultChecks.throwOnFailure first, so a failed callee surfaces as an exception exactly
     * where the body resumes.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (variant) {
            // Variant 0 emits the release event from second into the interaction sink in first.
            // After the emit finishes, at once or on a label 1 resume, it runs the optional
            // completion in third.
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val sink = first as InteractionSink
                    val event = second as ReleaseEvent
                    label = 1
                    if (sink.emit(event, this) === suspended) {
                        return suspended
                    }
                }
                // The completion runs only after a successful emit; a failed emit throws before
                // this point.
                val onDone = third as Completion?
                if (onDone != null) {
                    onDone.run()
                }
                return Unit
            }
            // Variant 1 turns reads of the observed source into a snapshot flow and collects it.
            // The collector is a SourceCollector built from the produce scope in first, the
            // source, and the value holder in third. The body ends with Unit once collection
            // returns.
            1 -> {
                val source = second as ObservedSource
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as ProduceScope
                    val reader = SourceReader(source, 1)
                    val snapshotBlock = SnapshotFlowBlock(reader, null)
                    val flow = LambdaFlow(snapshotBlock, 2)
                    val collector = SourceCollector(scope, source, third as ValueHolder, 0)
                    label = 1
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Variant 2 serves a bring-into-view request for the node in first. Bounds come from a
            // BoundsProvider built from the node, the coordinates in second and the callback in
            // third. If there are no bounds, or the scroller already shows them fully, the body
            // returns at once. Otherwise it queues a ViewRequest on the scroller and suspends on a
            // cancellable continuation until that continuation is resumed or cancelled.
            2 -> {
                val unit = Unit
                val node = first as BringIntoViewNode
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scroller = node.scroller
                    val boundsProvider = BoundsProvider(node, second as Coordinates, third as BoundsCallback)
                    // label is set before anything can suspend, so a later resume of the
                    // continuation lands in the label 1 branch.
                    label = 1
                    val bounds = boundsProvider.invoke() as Bounds?
                    val outcome: Any?
                    if (bounds != null && !ContentInViewNode.isFullyVisible(scroller, bounds, 0L, 0L, 3)) {
                        // The continuation wraps the intercepted form of this state machine, so
                        // resuming it resumes this body at label 1.
                        val continuation = CancellableCont(1, ContinuationUtils.intercepted(this))
                        continuation.initCancellability()
                        val request = ViewRequest(boundsProvider, continuation)
                        val queue = scroller.requests
                        val vector = queue.items
                        // Bounds are read again once the continuation exists. If they are now
                        // null, the continuation is completed with Unit at once and the request is
                        // never queued.
                        val newBounds = boundsProvider.invoke() as Bounds?
                        if (newBounds == null) {
                            continuation.resumeWith(unit)
                        } else {
                            continuation.invokeOnCancellation(TwoArgAction(7, queue, request))
                            // The range covers indices 0 to size-1. For an empty queue, first is
                            // greater than last, the walk is skipped, and the request is added at
                            // index 0.
                            val range = Ranges.until(0, vector.size)
                            val firstIndex = range.first
                            var index = range.last
                            var inserted = false
                            // Walk queued requests from newest to oldest to find where this one belongs.
                            if (firstIndex <= index) {
                                while (true) {
                                    val existing = (vector.content[index] as ViewRequest).bounds.invoke() as Bounds?
                                    if (existing != null) {
                                        val intersection = newBounds.intersect(existing)
                                        // If the new bounds lie entirely inside an existing
                                        // request's bounds, the new request goes right after it.
                                        // For example, queue [A] with new bounds inside A becomes
                                        // [A, new].
                                        if (intersection == newBounds) {
                                            vector.add(index + 1, request)
                                            inserted = true
                                            break
                                        }
                                        // Here the existing bounds do not lie inside the new ones
                                        // either, so the two requests only partly overlap or are
                                        // disjoint. Every request from this index to the end of
                                        // the queue is then cancelled with the cause, and the walk
                                        // moves on to older entries.
                                        if (intersection != existing) {
                                            val cause = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                            var last = vector.size - 1
                                            if (last >= index) {
                                                while (true) {
                                                    (vector.content[last] as ViewRequest).continuation.cancel(cause)
                                                    if (last == index) {
                                                        break
                                                    }
                                                    last--
                                                }
                                            }
                                        }
                                    }
                                    if (index == firstIndex) {
                                        break
                                    }
                                    index--
                                }
                            }
                            // If no queued request contains the new bounds, the request goes to
                            // index 0, the oldest end of the queue.
                            if (!inserted) {
                                vector.add(0, request)
                            }
                            // A new animation is launched only when the scroller is not already
                            // animating; a running one picks the request up from the queue.
                            if (!scroller.isAnimating) {
                                scroller.launchAnimation(0L)
                            }
                        }
                        val raw = continuation.getResult()
                        // outcome stays COROUTINE_SUSPENDED while the wait is pending. Any result
                        // already available is replaced by Unit.
                        outcome = if (raw !== suspended) unit else raw
                    } else {
                        outcome = unit
                    }
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            // Variant 3 collects a channel-backed flow. It creates a channel from the flow's
            // capacity and overflow setting. It starts a ProducerJob in a context combined from
            // the scope in first and the flow's own context. Then it emits everything from that
            // producer into the collector in second, resuming at label 1.
            3 -> {
                val unit = Unit
                val scope = first as Scope?
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val collector = second as ValueCollector
                    val channelFlow = third as ChannelFlowBase
                    val context = channelFlow.context
                    val requested = channelFlow.capacity
                    // A requested capacity of -3 is passed to the channel as -2; every other value
                    // is passed unchanged.
                    val capacity = if (requested == -3) -2 else requested
                    val overflow = channelFlow.onBufferOverflow
                    val start = StartMode.ATOMIC
                    val block = LambdaBlock(channelFlow, null, 10)
                    val channel = CoroutineSupport.createChannel(capacity, 4, overflow)
                    // scope is required here; the !! throws if first held null.
                    val producerContext = CoroutineSupport.newCoroutineContext(scope!!, context)
                    val producer = ProducerJob(producerContext, channel)
                    producer.start(start, producer, block)
                    // The scope is dropped from first before suspending, since only the producer,
                    // already started, needs it.
                    first = null
                    label = 1
                    val emitted = FlowEmitters.emitAll(collector, producer, true, this)
                    if ((if (emitted !== suspended) unit else emitted) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            // Variant 4 runs the database task through withContext in the context from first. It
            // returns the task's value, either directly or as the result passed in on the label 1
            // resume.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                val outcome: Any?
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                        outcome = result
                    } else {
                        Errors.illegalState(RESUME_ERROR)
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val context = first as CoContext
                    val block = LambdaBlock(second as Database, third as DatabaseTask, null, 18)
                    label = 1
                    val value = Coroutines.withContext(context, block, this)
                    outcome = if (value === suspended) suspended else value
                }
                return outcome
            }
            // Variant 5 streams a store's data to the collector in second. It reads the current
            // state inside the store scope's context (label 1), emits the loaded value (label 2),
            // then collects a flow of later changes (label 3). Only a LoadedState continues past
            // the read. A read error is rethrown, a final state ends quietly, and an uninitialized
            // or stale state raises the store error.
            5 -> {
                val unit = Unit
                val store = third as StoreImpl
                val suspended = COROUTINE_SUSPENDED
                val collector: ValueCollector
                val state: StoreState
                // At label 2 the first value has already been emitted. The state and collector
                // come back from the spill slots, and the body goes straight to building the
                // change flow.
                if (label == 2) {
                    state = first as LoadedState
                    collector = second as ValueCollector
                    ResultChecks.throwOnFailure(result)
                } else {
                    val readResult: Any?
                    if (label != 0) {
                        if (label != 1) {
                            // Label 3 is the change-flow collection; its completion ends the body.
                            if (label == 3) {
                                ResultChecks.throwOnFailure(result)
                                return unit
                            }
                            Errors.illegalState(RESUME_ERROR)
                            return null
                        }
                        collector = second as ValueCollector
                        ResultChecks.throwOnFailure(result)
                        readResult = result
                    } else {
                        ResultChecks.throwOnFailure(result)
                        collector = second as ValueCollector
                        // The collector is written back to second so it is still available after
                        // the read suspends.
                        second = collector
                        label = 1
                        readResult = Coroutines.withContext(store.scope.getCoroutineContext(), StoreBlock(store, null, 2), this)
                        if (readResult === suspended) {
                            return suspended
                        }
                    }
                    state = readResult as StoreState
                    if (state !is LoadedState) {
                        if (state !is UninitializedState) {
                            if (state is ReadErrorState) {
                                throw state.error
                            }
                            if (state is FinalState) {
                                return unit
                            }
                            if (state is StaleState) {
                                Errors.illegalState(DATASTORE_BUG)
                                return null
                            }
                            Errors.noWhenBranchMatched()
                            return null
                        }
                        Errors.illegalState(DATASTORE_BUG)
                        return null
                    }
                    val value = state.value
                    // State and collector are saved before emitting so a label 2 resume can find
                    // them again.
                    second = collector
                    first = state
                    label = 2
                    if (collector.emit(value, this) === suspended) {
                        return suspended
                    }
                }
                // The change flow is assembled around the store's in-memory flow. It is combined
                // with a StoreBlock, filtered through a StatePredicate, combined again with a
                // StateBlock seeded with the state just emitted, wrapped as a LambdaFlow, and
                // finished with a CompletionBlock on the store.
                val stateFlow = store.inMemory.flow
                val readBlock = StoreBlock(store, null, 0)
                val transformed = CombinedFlow(readBlock, stateFlow)
                val predicate = StatePredicate(2, null, 0)
                val filtered = OperatorFlow(transformed, predicate, 3)
                val stateBlock = StateBlock(state, null, 5)
                val combined = CombinedFlow(filtered, stateBlock, 1)
                val lambdaFlow = LambdaFlow(combined, 1)
                val completionBlock = CompletionBlock(store, null)
                val finalFlow = OperatorFlow(lambdaFlow, completionBlock, 1)
                // Both spill slots are cleared before the final collect, because the label 3
                // resume needs nothing from them.
                second = null
                first = null
                label = 3
                // A ThrowingCollector carries its own error, which is thrown instead of
                // collecting.
                if (collector is ThrowingCollector) {
                    throw collector.error
                }
                val collected = finalFlow.collect(collector, this)
                if ((if (collected !== suspended) unit else collected) !== suspended) {
                    return unit
                }
                return suspended
            }
            // Variant 6 hands an update to the store's write actor and waits for the answer. The
            // UpdateMessage carries the transform from third, a new deferred acknowledgement, a
            // snapshot of the current in-memory state and the caller's coroutine context. The
            // message is offered with trySend, and the acknowledgement is awaited at label 1; its
            // value is returned.
            6 -> {
                val store = second as StoreImpl
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                        return result
                    }
                    Errors.illegalState(RESUME_ERROR)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as Scope
                    val ack = Deferreds.create()
                    val current = store.inMemory.current()
                    // A loaded state is sent as a StaleState that keeps only its version, and
                    // other states are sent as they are. For example, a LoadedState at version 3
                    // becomes StaleState(3).
                    val snapshot = if (current is LoadedState) StaleState(current.version) else current
                    val message = UpdateMessage(third as Function2<Any?, Any?, Any?>, ack, snapshot, scope.getCoroutineContext())
                    val actor = store.writeActor
                    val sendResult = (actor.messageQueue as BufferedChannel).trySend(message)
                    // A closed queue rethrows its close cause, or a ChannelClosedError when it was
                    // closed without one.
                    if (sendResult is ChannelClosed) {
                        val cause = sendResult.cause
                        throw cause ?: ChannelClosedError("Channel was closed normally")
                    }
                    if (sendResult !is ChannelFailed) {
                        // getAndIncrement returns the old count. Only the send that finds it at 0
                        // launches the actor's StepBlock; sends made while the count is above 0
                        // only increment it.
                        if (((actor.remaining as CounterBox).count as AtomicInteger).getAndIncrement() == 0) {
                            Coroutines.launch(actor.scope as Scope, null, null, StepBlock(actor, null, 14), 3)
                        }
                        label = 1
                        val awaited = ack.await(this)
                        return if (awaited === suspended) suspended else awaited
                    }
                    // A send that failed although the channel is not closed raises an
                    // illegal-state error.
                    Errors.illegalState("Check failed.")
                }
                return null
            }
            // Variant 7 keeps isDragging true while the block in third runs with the gesture scope
            // from first. The flag is set back to false when the block finishes, whether it
            // returns directly, resumes at label 1, or throws.
            7 -> {
                val dragging = (second as DragState).isDragging
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    // A failed resume clears the flag before the failure is rethrown.
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Throwable) {
                        dragging.setValue(false)
                        throw e
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val gestureScope = first as GestureScope
                    dragging.setValue(true)
                    try {
                        val block = third as Function2<Any?, Any?, Any?>
                        label = 1
                        if (block.invoke(gestureScope, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        dragging.setValue(false)
                        throw e
                    }
                }
                dragging.setValue(false)
                return Unit
            }
            // Variant 8 runs a drag under the drag state's mutex. It wraps the block in a variant
            // 7 state machine and passes that, with the priority from second, the mutex and the
            // drag scope, to a MutateBlock run inside coroutineScope; it resumes at label 1 when
            // that returns.
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val state = first as DragState
                    val mutex = state.mutex
                    val dragScope = state.dragScope
                    val priority = second as Priority
                    // Built with the drag state as second and the block as third, matching what
                    // variant 7 reads; it has no completion of its own.
                    val block = SuspendStateMachine(state, third as Function2<Any?, Any?, Any?>, null, 7)
                    label = 1
                    if (CoroutineHelpers.coroutineScope(MutateBlock(priority, mutex, block, dragScope, null), this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Same shape as variant 0, but the event emitted into the sink is the hover event from
            // second.
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val sink = first as InteractionSink
                    val event = second as HoverEvent
                    label = 1
                    if (sink.emit(event, this) === suspended) {
                        return suspended
                    }
                }
                val onDone = third as Completion?
                if (onDone != null) {
                    onDone.run()
                }
                return Unit
            }
            // Variant 10 consumes the signal channel in third. For each element received, it
            // clears the global pending flag and advances the global snapshot if the snapshot has
            // modified state. The channel and its iterator are kept in first and second across
            // every hasNext suspension. When the channel has no more elements, the loop ends and
            // the channel is cancelled. Any exception cancels it with that cause and then
            // propagates.
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                // resumed is read once and used twice: to pick where the channel comes from, and
                // to decide whether hasNext is the resume result or a fresh call.
                val resumed = label != 0
                val channel: ReceivableChannel
                if (resumed) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    channel = first as ReceivableChannel
                } else {
                    ResultChecks.throwOnFailure(result)
                    channel = third as BufferedChannel
                }
                try {
                    val iterator: ChannelIteratorImpl
                    var hasNext: Any?
                    if (resumed) {
                        iterator = second as ChannelIteratorImpl
                        ResultChecks.throwOnFailure(result)
                        hasNext = result
                    } else {
                        iterator = ChannelIteratorImpl(channel as BufferedChannel)
                        first = channel
                        second = iterator
                        label = 1
                        hasNext = iterator.hasNext(this)
                        if (hasNext === suspended) {
                            return suspended
                        }
                    }
                    // Each signal on the channel triggers a check for pending global snapshot changes.
                    while (hasNext as Boolean) {
                        iterator.next()
                        GlobalApplyFlag.pending.set(false)
                        val hasChanges = try {
                            // The modified set is read under the snapshot lock; a null or empty
                            // set means there is nothing to advance.
                            synchronized(SnapshotState.lock) {
                                val modified = SnapshotState.globalSnapshot.modified
                                modified != null && modified.isNotEmpty()
                            }
                        } catch (e: Throwable) {
                            // The try/finally rethrows the original exception after
                            // ChannelUtils.cancelConsumed has cancelled the channel with it.
                            try {
                                throw e
                            } finally {
                                ChannelUtils.cancelConsumed(channel, e)
                            }
                        }
                        if (hasChanges) {
                            SnapshotState.advanceGlobalSnapshot()
                        }
                        // The slots are refreshed before each hasNext call because that call may
                        // suspend and resume this body at label 1.
                        first = channel
                        second = iterator
                        label = 1
                        hasNext = iterator.hasNext(this)
                        if (hasNext === suspended) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    try {
                        throw e
                    } finally {
                        ChannelUtils.cancelConsumed(channel, e)
                    }
                }
                channel.cancel(null)
                return Unit
            }
            // Variant 11 runs the block in second with the scope from first and reports the
            // outcome to the completer in third. A value is set on the completer. A
            // CancellationException marks the completer as attempted and cancels its future, and
            // clears the completer's tag and future references only if that cancel succeeds. Any
            // other exception is set on the completer.
            11 -> {
                val completer = third as Completer
                val suspended = COROUTINE_SUSPENDED
                val resumed = label != 0
                // scope stays null on a resume, because the block has already been called and does
                // not need it again.
                var scope: Scope? = null
                if (resumed) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    scope = first as Scope
                }
                try {
                    val value: Any?
                    if (resumed) {
                        ResultChecks.throwOnFailure(result)
                        value = result
                    } else {
                        val block = second as Function2<Any?, Any?, Any?>
                        label = 1
                        value = block.invoke(scope, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    completer.set(value)
                } catch (e: CancellationException) {
                    completer.attemptedSetting = true
                    val future = completer.future
                    if (future != null && future.delegate.cancel(true)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                } catch (e: Throwable) {
                    completer.setException(e)
                }
                return Unit
            }
            // Variant 12 asks the LocationManager in first for one fix from the provider in second
            // and suspends on a cancellable continuation until the fix arrives. On SDK 30 and
            // above it uses getCurrentLocation, with a CancellationSignal handed to a cancellation
            // handler. Below that it uses requestSingleUpdate with a SingleLocationListener, and
            // the cancellation handler is built from the manager and that listener.
            12 -> {
                val suspended = COROUTINE_SUSPENDED
                val outcome: Any?
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                        outcome = result
                    } else {
                        Errors.illegalState(RESUME_ERROR)
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val locationManager = first as LocationManager
                    val provider = second as String
                    val context = third as Context
                    label = 1
                    // The continuation wraps the intercepted form of this state machine, so the
                    // delivered location resumes the body at label 1 and becomes its result.
                    val continuation = CancellableCont(1, ContinuationUtils.intercepted(this))
                    continuation.initCancellability()
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= 30) {
                        val signal = CancellationSignal()
                        continuation.invokeOnCancellation(CancelSignalHandler(signal, 3))
                        val executor: Executor
                        if (sdk >= 28) {
                            executor = ContextExecutors.mainExecutor(context)
                        } else {
                            val handler = Handler(context.getMainLooper())
                            executor = HandlerExecutor(handler, 0)
                        }
                        locationManager.getCurrentLocation(provider, signal, executor, LocationConsumer(continuation))
                    } else {
                        val listener = SingleLocationListener(continuation)
                        continuation.invokeOnCancellation(RemoveUpdatesHandler(6, locationManager, listener))
                        locationManager.requestSingleUpdate(provider, listener, null)
                    }
                    val value = continuation.getResult()
                    outcome = if (value === suspended) suspended else value
                }
                return outcome
            }
            // Variant 13 turns the picked place in third into a saved location and selects it. It
            // loads every saved location (label 1) and reuses the first entry that is not the
            // device location and lies within 0.02 of the place in both latitude and longitude.
            // Failing that, it inserts a new SavedLocation with a time zone derived from the
            // country code (label 2). It then empties the search results and selects the location.
            13 -> {
                val emptyList = emptyList<Any?>()
                val place = third as PlaceResult
                val viewModel = second as LocationsViewModel
                val repository = viewModel.repository
                val suspended = COROUTINE_SUSPENDED
                var saved: SavedLocation?
                if (label == 2) {
                    val pending = first as SavedLocation
                    ResultChecks.throwOnFailure(result)
                    saved = SavedLocation.copyOf(pending, (result as Number).toLong(), 0, 254)
                } else {
                    val all: Any?
                    if (label != 0) {
                        if (label != 1) {
                            Errors.illegalState(RESUME_ERROR)
                            return null
                        }
                        ResultChecks.throwOnFailure(result)
                        all = result
                    } else {
                        ResultChecks.throwOnFailure(result)
                        label = 1
                        all = repository.getAll(this)
                        if (all === suspended) {
                            return suspended
                        }
                    }
                    // Reuse a stored place that lies within 0.02 degrees of the picked one.
                    val iterator = (all as Iterable<*>).iterator()
                    var match: Any?
                    while (true) {
                        if (!iterator.hasNext()) {
                            match = null
                            break
                        }
                        match = iterator.next()
                        val candidate = match as SavedLocation
                        // Each coordinate is checked on its own. For example, a stored (48.85,
                        // 2.35) matches a place at (48.86, 2.34), since both differences are 0.01.
                        if (!candidate.isDeviceLocation &&
                            Math.abs(candidate.latitude - place.latitude) < 0.02 &&
                            Math.abs(candidate.longitude - place.longitude) < 0.02
                        ) {
                            break
                        }
                    }
                    saved = match as SavedLocation?
                    val zone: ZoneId
                    // A blank country code skips the lookup and uses the device's default zone.
                    if (!place.countryCode.isBlank()) {
                        val countryCode = place.countryCode
                        val longitude = place.longitude
                        var ids: Any?
                        try {
                            val upper = countryCode.uppercase(Locale.ROOT)
                            val availableIds = TimeZone.getAvailableIDs(upper)
                            ids = availableIds.toList()
                        } catch (e: Throwable) {
                            ids = ResultFailure(e)
                        }
                        val zoneIds = (if (ids is ResultFailure) emptyList else ids) as Iterable<*>
                        val regional = ArrayList<Any?>()
                        for (entry in zoneIds) {
                            val id = entry as String
                            // Only IDs that contain a slash and do not start with Etc/ are kept as
                            // candidates.
                            if (!id.startsWith("Etc/") && id.contains('/')) {
                                regional.add(entry)
                            }
                        }
                        val now = Instant.now()
                        // Standard offset in seconds expected from the longitude (15 degrees per hour).
                        val expectedOffset = longitude / 15.0 * 3600.0
                        val zones = ArrayList<Any?>()
                        val size = regional.size
                        var index = 0
                        while (index < size) {
                            val id = regional[index] as String
                            index++
                            var parsed: Any?
                            try {
                                parsed = ZoneId.of(id)
                            } catch (e: Throwable) {
                                parsed = ResultFailure(e)
                            }
                            if (parsed is ResultFailure) {
                                parsed = null
                            }
                            val zoneId = parsed as ZoneId?
                            if (zoneId != null) {
                                zones.add(zoneId)
                            }
                        }
                        // Picks the zone whose standard offset at now is closest to
                        // expectedOffset. Only a strictly smaller difference replaces best, so on
                        // a tie the earlier zone wins. For example, at longitude 30 the expected
                        // offset is 30 / 15 * 3600 = 7200 s, so a zone at +7200 s beats one at
                        // +10800 s.
                        val zoneIterator = zones.iterator()
                        var best: Any?
                        if (!zoneIterator.hasNext()) {
                            best = null
                        } else {
                            best = zoneIterator.next()
                            if (zoneIterator.hasNext()) {
                                var bestDiff = Math.abs((best as ZoneId).getRules().getStandardOffset(now)
                                    .getTotalSeconds() - expectedOffset)
                                do {
                                    val candidate = zoneIterator.next()
                                    val diff = Math.abs((candidate as ZoneId).getRules().getStandardOffset(now)
                                        .getTotalSeconds() - expectedOffset)
                                    if (bestDiff.compareTo(diff) > 0) {
                                        bestDiff = diff
                                        best = candidate
                                    }
                                } while (zoneIterator.hasNext())
                            }
                        }
                        var chosen = best as ZoneId?
                        if (chosen == null) {
                            chosen = ZoneId.systemDefault()
                        }
                        zone = chosen!!
                    } else {
                        zone = ZoneId.systemDefault()
                    }
                    if (saved == null) {
                        // The new entry starts with id 0 and is saved in first, so the label 2
                        // resume can copy the id that insert returns into it.
                        val pending = SavedLocation(
                            0L, place.name, place.region, place.latitude, place.longitude, Objects.requireNonNull(zone.getId()),
                            (viewModel.listState.items.getValue() as List<*>).size, 65
                        )
                        first = pending
                        label = 2
                        val newId = repository.insert(pending, this)
                        if (newId === suspended) {
                            return suspended
                        }
                        saved = SavedLocation.copyOf(pending, (newId as Number).toLong(), 0, 254)
                    }
                }
                val searchResults = viewModel.searchResults
                // The search results are emptied before the location is selected, whether it was
                // reused or newly inserted.
                searchResults.updateState(null, emptyList)
                viewModel.selectLocation(saved)
                return Unit
            }
            // Variant 14 searches for the query in third on the IO dispatcher. It sets the
            // searching flag and clears the error message first. A successful list is stored in
            // searchResults, and an empty list also sets the no-result message. A failure sets the
            // search-failed message. The searching flag is cleared once the search ends, whether
            // it succeeded or failed.
            14 -> {
                val viewModel = second as LocationsViewModel
                val searching = viewModel.isSearching
                val errorMessage = viewModel.errorMessage
                val suspended = COROUTINE_SUSPENDED
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    // Failures from the search, including one delivered on resume, are captured as
                    // a ResultFailure and not thrown, so the flag and message updates below still
                    // run.
                    outcome = try {
                        ResultChecks.throwOnFailure(result)
                        result as List<*>
                    } catch (e: Throwable) {
                        ResultFailure(e)
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    searching.updateState(null, true)
                    errorMessage.setValue(null)
                    val query = third as String
                    outcome = try {
                        // The invocation argument in first is dropped before suspending; the body
                        // never reads it.
                        first = null
                        label = 1
                        val defaultDispatcher = Dispatchers.Default
                        val found = Coroutines.withContext(Dispatchers.IO, SearchBlock(query, null, 2), this)
                        if (found === suspended) {
                            return suspended
                        }
                        found as List<*>
                    } catch (e: Throwable) {
                        ResultFailure(e)
                    }
                }
                if (outcome !is ResultFailure) {
                    val list = outcome as List<*>
                    viewModel.searchResults.setValue(list)
                    if (list.isEmpty()) {
                        val message = ResourceStrings.format(arrayOf(), R.string.search_no_result)
                        errorMessage.updateState(null, message)
                    }
                }
                if (ResultUtils.exceptionOrNull(outcome) != null) {
                    val message = ResourceStrings.format(arrayOf(), R.string.search_failed)
                    errorMessage.updateState(null, message)
                }
                searching.updateState(null, false)
                return Unit
            }
            // Variant 15 shows a cached forecast for the saved location in third right away, then
            // launches a refresh. It queries the forecast cache by the location's id through the
            // repository's database (label 1). If an entry exists and parses, the selected
            // forecast is updated. A RefreshBlock is then launched in the view model's scope
            // whether or not a cached entry was found.
            15 -> {
                val location = third as SavedLocation?
                val viewModel = second as LocationsViewModel
                val scope = first as Scope
                val suspended = COROUTINE_SUSPENDED
                val cached: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    cached = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val repository = viewModel.repository
                    // The location must be non-null here; !! throws before any query if it is
                    // null.
                    val id = location!!.id
                    first = scope
                    label = 1
                    val database = repository.database
                    cached = RoomHelpers.performSuspending(this, QueryBlock(5, id), database, true, false)
                    if (cached === suspended) {
                        return suspended
                    }
                }
                // The query result is cast to a nullable ForecastCache, so a missing entry skips
                // straight to the refresh.
                val entry = cached as ForecastCache?
                if (entry != null) {
                    var parsed: Any?
                    try {
                        // A parse failure is caught as a ResultFailure and only leaves the
                        // selected forecast unchanged.
                        parsed = ForecastParser.parse(entry.json, location!!.zoneId(), entry.fetchedAt)
                    } catch (e: Throwable) {
                        parsed = ResultFailure(e)
                    }
                    if (parsed !is ResultFailure) {
                        val forecast = parsed as Forecast
                        val selected = viewModel.selectedForecast
                        val state = ForecastState(location, forecast, 8)
                        selected.updateState(null, state)
                    }
                }
                if (location != null) {
                    Coroutines.launch(viewModel.viewModelScope, null, null, RefreshBlock(viewModel, location, false, null), 3)
                }
                return Unit
            }
            // Variant 16 watches a network constraint through the channel producer in first. With
            // no required network request it closes the producer at once. Otherwise it launches a
            // StepBlock job inside the producer and registers a NetworkCallbackImpl holding that
            // job and the producer. It then suspends in awaitClose, with an UnregisterAction for
            // the controller and callback, until the channel closes.
            16 -> {
                val unit = Unit
                val controller = third as NetworkConstraintController
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val producer = first as ChannelProducer
                    val request: NetworkRequest? = (second as Constraints).requiredNetworkRequest()
                    if (request == null) {
                        val job = producer as ProducerJob
                        job.close(null)
                    } else {
                        val timeoutJob: JobHandle = Coroutines.launch(producer, null, null, StepBlock(controller, producer, null, 3), 3)
                        val callback = NetworkCallbackImpl(timeoutJob, producer)
                        Logger.get().debug(ConstraintLog.TAG, "NetworkRequestConstraintController register callback")
                        controller.connectivityManager.registerNetworkCallback(request, callback)
                        val unregister = UnregisterAction(2, controller, callback)
                        label = 1
                        if (ProducerUtils.awaitClose(producer, unregister, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return unit
            }
            // Variant 17 loads a value and stores it in the ResultHolder. The holder moves from
            // second to first so it is still available when the load resumes at label 1.
            17 -> {
                val suspended = COROUTINE_SUSPENDED
                val holder: ResultHolder
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    holder = first as ResultHolder
                    ResultChecks.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    holder = second as ResultHolder
                    val loader = third as ValueLoader
                    first = holder
                    label = 1
                    loaded = loader.load(this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                holder.value = loaded
                return Unit
            }
            // Variant 18 runs the runner in second with the scope in first and the input in third,
            // then ends with Unit after it returns or resumes at label 1.
            18 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as Scope
                    val runner = second as ScopedRunner
                    val input = third as RunInput
                    label = 1
                    if (runner.runIn(scope, input, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Variant 19 completes the deferred in second with the outcome of the block in third.
            // A normal value completes it directly. Any exception, thrown by the call or delivered
            // on resume, completes it with a CompletedFailure wrapping that exception, so the
            // deferred is completed on every path that reaches the block.
            19 -> {
                val suspended = COROUTINE_SUSPENDED
                val deferred: JobCore
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    deferred = first as DeferredValue
                    outcome = try {
                        ResultChecks.throwOnFailure(result)
                        result
                    } catch (e: Throwable) {
                        ResultFailure(e)
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as Scope
                    deferred = second as DeferredValue
                    val block = third as Function2<Any?, Any?, Any?>
                    outcome = try {
                        // The deferred is saved in first so the label 1 resume can complete it.
                        first = deferred
                        label = 1
                        val value = block.invoke(scope, this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } catch (e: Throwable) {
                        ResultFailure(e)
                    }
                }
                val error = ResultUtils.exceptionOrNull(outcome)
                if (error == null) {
                    deferred.makeCompleting(outcome)
                } else {
                    deferred.makeCompleting(CompletedFailure(error, false))
                }
                return Unit
            }
            // Variant 20 imports from the URI in second through the importer in first. An
            // Exception from the import, thrown directly or delivered on resume, shows a long
            // toast with the backup_import_failed text and the exception's message, or an empty
            // string when the message is null. Throwables that are not Exceptions are not caught
            // and propagate.
            20 -> {
                val suspended = COROUTINE_SUSPENDED
                var failure: Exception? = null
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Exception) {
                        failure = e
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    try {
                        val importer = first as Importer
                        val uri = second as Uri
                        label = 1
                        if (importer.importFrom(uri, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                if (failure != null) {
                    val context = third as Context
                    val message = failure.message
                    Toast.makeText(context, context.getString(R.string.backup_import_failed, message ?: ""), Toast.LENGTH_LONG).show()
                }
                return Unit
            }
            // Variant 21 hands the drag handler in second an action built from the drag scope in
            // first and the controller in third, then waits for it at label 1.
            21 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val dragScope = first as DragScope
                    val handler = second as DragHandler
                    val controller = third as DragController
                    val action = TwoArgAction(27, dragScope, controller)
                    label = 1
                    if (handler.invoke(action, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Variant 22 stores the gesture scope from first on the controller before running the
            // block in third with the controller's drag scope. Code that reads currentScope while
            // the block runs therefore sees this gesture's scope.
            22 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val gestureScope = first as GestureScope
                    val controller = second as DragController
                    controller.currentScope = gestureScope
                    val block = third as Function2<Any?, Any?, Any?>
                    val dragScope = controller.dragScope
                    label = 1
                    if (block.invoke(dragScope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Variant 23 follows the shape of variant 1. It turns reads of the state source in
            // second into a snapshot flow and collects it through a ForwardingCollector built from
            // the sink in third and the scope in first.
            23 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as Scope
                    val source = second as StateSource
                    val reader = StateReader(source, 4)
                    val snapshotBlock = SnapshotFlowBlock(reader, null)
                    val flow = LambdaFlow(snapshotBlock, 2)
                    val collector = ForwardingCollector(7, third as ValueSink, scope)
                    label = 1
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Variants 24 to 28 run in the private methods above, which follow the same label
            // protocol.
            24 -> return resumeCurrentLocation(result)
            25 -> return resumeCollectState(result)
            26 -> return resumeTapGesture(result)
            27 -> return resumeAfterJoin(result)
            28 -> return resumeTransition(result)
            else -> {
                // The default branch, variant 29, publishes the current source value of the
                // PendingValue in third. On first entry it notifies the optional observer, then
                // takes the owner's mutex, keeping the lock and owner in first and second in case
                // locking suspends. While holding the lock, it records the source value as
                // lastValue, resumes any waiting continuation with the value, and clears the
                // waiter. The mutex is released in finally, so an exception inside the block still
                // unlocks it.
                var owner = third as PendingValue
                val suspended = COROUTINE_SUSPENDED
                val mutex: MutexLike
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState(RESUME_ERROR)
                        return null
                    }
                    owner = second as PendingValue
                    mutex = first as MutexImpl
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val observer = owner.observer
                    if (observer != null) {
                        observer.notifyStart(owner, CoroutineSupport.marker, owner.key)
                    }
                    val lock = owner.mutex
                    first = lock
                    second = owner
                    label = 1
                    if (lock.lock(this) === suspended) {
                        return suspended
                    }
                    mutex = lock
                }
                try {
                    owner.lastValue = owner.source.getValue()
                    val waiter = owner.waiter
                    if (waiter != null) {
                        waiter.resumeWith(owner.source.getValue())
                    }
                    // Clearing the waiter means a later run does not resume the same continuation
                    // a second time.
                    owner.waiter = null
                } finally {
                    mutex.unlock(null)
                }
                return Unit
            }
        }
    }

    /**
     * Messages shared by the bodies. RESUME_ERROR is used for an unexpected label, and
     * DATASTORE_BUG for store states that variant 5 does not accept after its read.
     */
    private companion object {
        const val RESUME_ERROR = "call to 'resume' before 'invoke' with coroutine"
        const val DATASTORE_BUG =
            "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
    }
}

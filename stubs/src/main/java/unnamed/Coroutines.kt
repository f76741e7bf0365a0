// Stand-in for kotlin.coroutines / kotlinx.coroutines names the code calls under renamed forms:
// continuations, the suspend-lambda base, scopes, contexts, dispatchers and the coroutine builders.
// Everything but the suspend-lambda base hands on to kotlinx.coroutines.
@file:Suppress("UNCHECKED_CAST")
package unnamed

import kotlin.coroutines.Continuation as KContinuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted as kIntercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Kotlin code names the continuation without its type argument.
typealias Continuation = KContinuation<Any?>
typealias CoroutineContinuation = KContinuation<Any?>

// Java code types parameters and fields with these names.
interface ContinuationRef : KContinuation<Any?>
interface ResumableContinuation : KContinuation<Any?>
interface ResumeTarget : KContinuation<Any?>
interface ExecutionContext : CoroutineContext
interface ContextElement : CoroutineContext.Element
interface ContextKey : CoroutineContext.Key<ContextElement>
interface ResumableFrame : KContinuation<Any?>, CallerFrame

/**
 * The one base of the code's suspend lambdas and continuation classes. Kotlin's own
 * BaseContinuationImpl can't be extended with the signatures the code has (invokeSuspend(Object),
 * create(Object, Continuation)), so this does its job: resumeWith runs invokeSuspend until it
 * returns COROUTINE_SUSPENDED or a value and then resumes the completion, unrolling chains of these
 * bases in a loop. kotlinx.coroutines launches, dispatches and resumes it like any continuation.
 * A failed result reaches invokeSuspend as a ResultFailure, which throwOnFailure rethrows.
 */
abstract class ContinuationBase(private val completion: KContinuation<Any?>?) : KContinuation<Any?> {
    private var interceptedCont: KContinuation<Any?>? = null

    override val context: CoroutineContext get() = completion!!.context

    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(value: Any?, completion: KContinuation<Any?>): KContinuation<Any?> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    fun intercepted(): KContinuation<Any?> = interceptedCont
        ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this).also { interceptedCont = it }

    override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param: Any? = result.getOrElse { ResultFailure(it) }
        while (true) {
            val completion = current.completion!!
            val outcome = try {
                val value = current.invokeSuspend(param)
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (e: Throwable) {
                Result.failure(e)
            }
            current.releaseIntercepted()
            if (completion is ContinuationBase) {
                current = completion
                param = outcome.getOrElse { ResultFailure(it) }
            } else {
                completion.resumeWith(outcome)
                return
            }
        }
    }

    private fun releaseIntercepted() {
        val cont = interceptedCont
        if (cont != null && cont !== this) context[ContinuationInterceptor]!!.releaseInterceptedContinuation(cont)
        interceptedCont = this
    }

    /**
     * This always uses the class name. Kotlin's BaseContinuationImpl prints the source location
     * from its debug metadata when it has one, and falls back to the class name only when it has
     * none.
     */
    override fun toString() = "Continuation at ${javaClass.name}"
}

// The arity is the lambda's parameter count including the continuation; nothing reads it.
abstract class SuspendLambda(arity: Int, completion: KContinuation<Any?>?) : ContinuationBase(completion)
abstract class CoroutineLambda(arity: Int, completion: KContinuation<Any?>?) : SuspendLambda(arity, completion)
abstract class SuspendBody(arity: Int, completion: KContinuation<Any?>?) : SuspendLambda(arity, completion)

object ContinuationUtils {
    @JvmStatic fun intercepted(cont: KContinuation<Any?>): KContinuation<Any?> =
        if (cont is ContinuationBase) cont.intercepted() else cont.kIntercepted()
}

/** Calls a suspending kotlinx function from code that passes its continuation explicitly. */
internal fun callSuspend(cont: KContinuation<Any?>, block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(cont)

/** A block the code hands over as a Function2 (receiver, continuation) used as a suspend lambda. */
internal fun <R> suspendBlock(block: Any?): suspend CoroutineScope.() -> R = block as suspend CoroutineScope.() -> R

// kotlinx CoroutineScope under the names the code gives it; Scopes.create makes them.
interface TaskScope : CoroutineScope
interface Scope : CoroutineScope
// Kotlin code reads the scope's context through the Java getter name.
fun CoroutineScope.getCoroutineContext(): CoroutineContext = coroutineContext

object Scopes {
    @JvmStatic fun create(context: CoroutineContext): TaskScope = object : TaskScope {
        override val coroutineContext = kotlinx.coroutines.CoroutineScope(context).coroutineContext
    }
}
object Jobs { @JvmStatic fun supervisor(): Job = kotlinx.coroutines.SupervisorJob() }
object ContextCombiner { @JvmStatic fun combine(a: CoroutineContext, b: CoroutineContext) = a + b }

object StartMode { @JvmField val ATOMIC = CoroutineStart.ATOMIC }
typealias CoContext = CoroutineContext

/** launch with the code's default mask: bit 0 takes the default context, bit 1 the default start. */
internal fun launchWith(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any?, flags: Int): Job =
    scope.launch(if (flags and 1 != 0) EmptyCoroutineContext else context!!, if (flags and 2 != 0) CoroutineStart.DEFAULT else start!!, suspendBlock(block))

internal fun withContextOf(context: CoroutineContext, block: Any?, cont: KContinuation<Any?>): Any? =
    callSuspend(cont) { kotlinx.coroutines.withContext(context, suspendBlock<Any?>(block)) }

object CoroutineBuilders {
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any?, flags: Int) = launchWith(scope, context, start, block, flags)
    @JvmStatic fun withContext(context: CoroutineContext, block: Any?, cont: KContinuation<Any?>) = withContextOf(context, block, cont)
}
object Coroutines {
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any?, flags: Int) = launchWith(scope, context, start, block, flags)
    @JvmStatic fun withContext(context: CoroutineContext, block: Any?, cont: KContinuation<Any?>) = withContextOf(context, block, cont)
}
// launch under the holders the Compose code calls it through.
object ColorUtils {
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any?, flags: Int) = launchWith(scope, context, start, block, flags)
}
object ComposeSupport {
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any?, flags: Int) = launchWith(scope, context, start, block, flags)
}

object Blocking {
    @JvmStatic fun run(context: CoroutineContext, block: Any?): Any? = kotlinx.coroutines.runBlocking(context, suspendBlock<Any?>(block))
}

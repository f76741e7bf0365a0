// Stand-in for WorkManager (ListenableWorker, WorkSpec, constraints, Logger) and androidx.concurrent futures
// (ListenableFuture, CallbackToFutureAdapter): the names the merged work coroutines reach. The app schedules no
// work, so none of it runs; it only has to hold together.
package unnamed

import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.util.Log
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/** ListenableFuture. */
interface WorkFuture : Future<Any?>

/** The future of CallbackToFutureAdapter.getFuture; its Completer resolves the delegate. */
class Deferred(@JvmField val delegate: CompletableFuture<Any?> = CompletableFuture()) : WorkFuture, Future<Any?> by delegate

class Completer(@JvmField var tag: Any?, @JvmField var future: Deferred?) {
    @JvmField var cancellationFuture: Any? = null
    @JvmField var attemptedSetting = false

    fun set(value: Any?): Boolean = settle { it.complete(value) }

    fun setException(e: Throwable): Boolean = settle { it.completeExceptionally(e) }

    private inline fun settle(action: (CompletableFuture<Any?>) -> Boolean): Boolean {
        attemptedSetting = true
        val done = future?.delegate?.let(action) == true
        if (done) { tag = null; future = null; cancellationFuture = null }
        return done
    }
}

/** CallbackToFutureAdapter.Resolver of the work future helpers: what it captured, by kind. */
class AsyncRunnable(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int)

/** ListenableFuture.await; the stand-in waits on the calling thread instead of suspending. */
object FutureAwait {
    /**
     * Unlike ListenableFuture.await, cancelling the calling coroutine neither ends the wait nor
     * cancels the future.
     */
    @JvmStatic fun await(future: WorkFuture, continuation: kotlin.coroutines.Continuation<*>): Any? = try {
        future.get()
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    }
}

/** AbstractResolvableFuture's atomic helper: records a waiter's thread. */
object FutureHelpers {
    @JvmField val ATOMIC = Atomic()

    class Atomic {
        fun putThread(waiter: ThreadRef, thread: Thread) {
            waiter.thread = thread
        }
    }
}

class Logger(@JvmField val minimumLevel: Int) {
    fun debug(tag: String, message: String) {
        if (minimumLevel <= Log.DEBUG) Log.d(tag, message)
    }

    companion object {
        private val instance = Logger(Log.INFO)
        @JvmStatic fun get() = instance
    }
}

object WorkLogger {
    @JvmStatic fun get() = Logger.get()
}

object WorkerTags {
    const val TAG = "WM-WorkerWrapper"
}

object ConstraintLog {
    const val TAG = "WM-NetworkRequestConstraintController"
}

/** ListenableWorker. */
abstract class WorkerBase {
    abstract fun startWork(): WorkFuture
}

/** ListenableWorker.Result. */
abstract class WorkResult

class WorkSpecification

class ConstraintTracker

class WorkerStoppedException(@JvmField val stopReason: Int) : CancellationException("Worker stopped, reason $stopReason")

class Constraints(private val networkRequest: NetworkRequest? = null) {
    fun requiredNetworkRequest(): NetworkRequest? = networkRequest
}

class NetworkConstraintController(@JvmField val connectivityManager: ConnectivityManager)

class NetworkCallbackImpl(@JvmField val timeoutJob: Any?, @JvmField val producer: Any?) : ConnectivityManager.NetworkCallback()

/** Unregisters the constraint's network callback when its producer closes (kind 2 of a merged lambda). */
class UnregisterAction(@JvmField val kind: Int, @JvmField val controller: NetworkConstraintController, @JvmField val callback: NetworkCallbackImpl) : () -> Unit {
    override fun invoke() = controller.connectivityManager.unregisterNetworkCallback(callback)
}

/**
 * Merged suspend lambda launched by ResumableWorkCoroutine: kind 5 watches the worker's constraints while it
 * runs, kind 1 hands one conflated item to its processor. The stand-in tracker reports no constraint change and
 * the processor has nothing to do, so both end at once.
 */
class LaunchedBlock(
    @JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val fourth: Any?,
    completion: Continuation?, @JvmField val kind: Int,
) : EmptySuspendLambda(completion) {
    override fun create(value: Any?, completion: Continuation): Continuation = LaunchedBlock(first, second, third, fourth, completion, kind)
}

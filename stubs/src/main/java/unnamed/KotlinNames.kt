// Stand-in for the Kotlin standard library names the code calls under renamed forms: Result failures and the
// error/precondition helpers. Each hands on to kotlin-stdlib.
package unnamed

// kotlin Result.Failure as the state machines see a failed result: a boxed exception.
open class ResultFailure(@JvmField val exception: Throwable) : java.io.Serializable
class ParseFailure(exception: Throwable) : ResultFailure(exception)

object ResultUtils {
    @JvmStatic fun throwOnFailure(result: Any?) { if (result is ResultFailure) throw result.exception }
    @JvmStatic fun exceptionOrNull(result: Any?): Throwable? = (result as? ResultFailure)?.exception
}
object ResultChecks {
    @JvmStatic fun throwOnFailure(result: Any?) = ResultUtils.throwOnFailure(result)
}
object ResultKt {
    @JvmStatic fun throwOnFailure(result: Any?) = ResultUtils.throwOnFailure(result)
}

/**
 * labeledContent ignores panel and changed, so the sheet has no state of its own to expand or
 * hide, unlike material3's ModalBottomSheet.
 */
object Shared {
    // coroutineScope {} with the caller's continuation.
    @JvmStatic fun withScope(block: Any?, cont: kotlin.coroutines.Continuation<Any?>) = CoroutineHelpers.coroutineScope(block, cont)
    // material3 ModalBottomSheet: the content in a dialog that action dismisses.
    @JvmStatic fun labeledContent(action: Function0<Any?>, panel: PanelState?, content: Function2<Any?, Any?, Any?>, composer: Composer, changed: Int) =
        Dialogs.showDialog(action, null, null, null, null, content, composer)
}

// Error and precondition helpers: each throws what kotlin's error()/require()/check() throw.
object Errors {
    @JvmStatic fun illegalState(message: Any?): Nothing = error(message.toString())
    @JvmStatic fun throwIllegalState(message: Any?): Nothing = error(message.toString())
    @JvmStatic fun noWhenBranchMatched(): Nothing = throw NoWhenBranchMatchedException()
}
object ErrorUtils { @JvmStatic fun throwIllegalState(message: Any?): Nothing = error(message.toString()) }
object Checks { @JvmStatic fun illegalArgument(message: Any?): Nothing = throw IllegalArgumentException(message.toString()) }

// Also instantiated by the code as merged lambda objects (new Failures(3), new Preconditions(29)),
// whose uses the other areas give them.
open class Failures(@JvmField val variant: Int) {
    companion object {
        @JvmStatic fun illegalState(message: Any?): Nothing = error(message.toString())
        @JvmStatic fun noSuchElement(message: String?): Nothing = throw NoSuchElementException(message)
        @JvmStatic fun unreachable(): Nothing = throw NoWhenBranchMatchedException()
        @JvmStatic fun noMatchingBranch(): Nothing = throw NoWhenBranchMatchedException()
        @JvmStatic fun fail(message: String?): Nothing = throw IndexOutOfBoundsException(message)
    }
}
open class Preconditions(@JvmField val variant: Int) {
    companion object {
        @JvmStatic fun illegalArgument(value: Any?, message: String): Nothing = throw IllegalArgumentException(message + value)
        @JvmStatic fun checkState(): Nothing = throw IllegalStateException("Check failed.")
        @JvmStatic fun fail(message: String?): Nothing = throw IllegalArgumentException(message)
        @JvmStatic fun runtimeFailure(message: String?, cause: Throwable?): Nothing = throw RuntimeException(message, cause)
        @JvmStatic fun illegalArgument(message: Any?): Nothing = throw IllegalArgumentException(message.toString())
    }
}
open class SharedLambdas(@JvmField val variant: Int) {
    companion object { @JvmStatic fun noWhenBranchMatched(): Nothing = throw NoWhenBranchMatchedException() }
}

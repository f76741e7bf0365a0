// Stand-in for a suspend lambda class that merges three libraries' lambdas, told apart by kind: 3 is
// WorkManager's network-constraint timeout (controller, producer), 14 DataStore's actor loop (actor) and 17
// Compose's collectAsState collecting in another context (flow, scope).
package unnamed

class StepBlock(@JvmField val first: Any?, @JvmField val second: Any?, completion: Continuation?, @JvmField val kind: Int) :
    EmptySuspendLambda(completion) {
    /** 0 before the body's one suspending call, 1 when resumed after it. */
    @JvmField var label = 0

    constructor(first: Any?, completion: Continuation?, kind: Int) : this(first, null, completion, kind)

    override fun create(value: Any?, completion: Continuation): Continuation = StepBlock(first, second, completion, kind)

    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        if (label++ != 0) return Unit
        return when (kind) {
            // The stand-in network constraint is never waited on, so it sets no timeout.
            3 -> Unit
            14 -> callSuspend(this) { (first as WriteActor).drain() }
            17 -> callSuspend(this) { (first as SourceFlow).collect(StateSetter(second as ProduceScope, 0)) }
            else -> error("StepBlock kind $kind")
        }
    }
}

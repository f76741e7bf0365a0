// Stand-in for a suspend lambda class that merges three libraries' lambdas, told apart by kind: 3 is
// WorkManager's network-constraint timeout (controller, producer), 14 DataStore's actor loop (actor) and 17
// Compose's collectAsState collecting in another context (flow, scope). Each library's stand-in owns its branch.
package unnamed

class StepBlock(@JvmField val first: Any?, @JvmField val second: Any?, completion: Continuation?, @JvmField val kind: Int) :
    EmptySuspendLambda(completion) {
    @JvmField var label = 0

    constructor(first: Any?, completion: Continuation?, kind: Int) : this(first, null, completion, kind)

    override fun create(value: Any?, completion: Continuation): Continuation = StepBlock(first, second, completion, kind)

    override fun invokeSuspend(result: Any?): Any? = when (kind) {
        // The stand-in network constraint is never waited on, so it sets no timeout.
        3 -> super.invokeSuspend(result)
        // DataStore's write actor: consume messages until none is left.
        14 -> if (label++ == 0) callSuspend(this) { (first as WriteActor).drain() } else super.invokeSuspend(result)
        17 -> if (label++ == 0) callSuspend(this) { (first as SourceFlow).collect(StateSetter(second as ProduceScope, 0)) } else super.invokeSuspend(result)
        else -> error("StepBlock kind $kind has no branch yet")
    }
}

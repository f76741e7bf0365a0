/*
 * Continuation frame for the owner's suspending execute. On resume it keeps the result, sets the
 * sign bit of suspendFlags, and calls owner.execute again with itself as the continuation.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationBase {
    public final SuspendTarget owner;
    public MachineState stateMachine;
    public CallbackHolder callbackState;
    public Object result;
    public int suspendFlags;

    public SuspendContinuation(SuspendTarget owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}

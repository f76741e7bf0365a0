/*
 * Runs one of eight fixed actions on an ActionTarget, chosen by stateIndex: indices 0, 3 and 6
 * call activate, and every other index calls deactivate. invoke makes a fresh copy through create
 * and runs invokeSuspend on it at once. Nothing suspends, so the action finishes before invoke
 * returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MultiStateSuspendLambda extends SuspendLambda implements Function2 {
    public final ActionTarget target;
    /**
     * Selects the action. create maps any value outside 0 to 6 to 7, which behaves like every
     * other deactivating index.
     */
    public final int stateIndex;

    public MultiStateSuspendLambda(ActionTarget target, Continuation continuation, int stateIndex) {
        super(2, continuation);
        this.stateIndex = stateIndex;
        this.target = target;
    }

    /**
     * Returns a new instance with the same target, the given completion and the index mapped as
     * above; the passed value is ignored.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int index = this.stateIndex;
        ActionTarget t = this.target;
        switch (index) {
            case 0: return new MultiStateSuspendLambda(t, continuation, 0);
            case 1: return new MultiStateSuspendLambda(t, continuation, 1);
            case 2: return new MultiStateSuspendLambda(t, continuation, 2);
            case 3: return new MultiStateSuspendLambda(t, continuation, 3);
            case 4: return new MultiStateSuspendLambda(t, continuation, 4);
            case 5: return new MultiStateSuspendLambda(t, continuation, 5);
            case 6: return new MultiStateSuspendLambda(t, continuation, 6);
            default: return new MultiStateSuspendLambda(t, continuation, 7);
        }
    }

    /**
     * Every branch does the same thing: the result of invokeSuspend is discarded and Unit is
     * returned, so a thrown exception is the only way a failure shows.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int index = this.stateIndex;
        Unit unit = Unit.INSTANCE;
        CoroutineScope p1 = (CoroutineScope) obj;
        Continuation p2 = (Continuation) obj2;
        switch (index) {
            case 0: ((MultiStateSuspendLambda) create(p1, p2)).invokeSuspend(unit); break;
            case 1: ((MultiStateSuspendLambda) create(p1, p2)).invokeSuspend(unit); break;
            case 2: ((MultiStateSuspendLambda) create(p1, p2)).invokeSuspend(unit); break;
            case 3: ((MultiStateSuspendLambda) create(p1, p2)).invokeSuspend(unit); break;
            case 4: ((MultiStateSuspendLambda) create(p1, p2)).invokeSuspend(unit); break;
            case 5: ((MultiStateSuspendLambda) create(p1, p2)).invokeSuspend(unit); break;
            case 6: ((MultiStateSuspendLambda) create(p1, p2)).invokeSuspend(unit); break;
            default: ((MultiStateSuspendLambda) create(p1, p2)).invokeSuspend(unit); break;
        }
        return unit;
    }

    /**
     * Each branch first rethrows a failed result, so the target is left untouched when the
     * previous step failed.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        int index = this.stateIndex;
        Unit unit = Unit.INSTANCE;
        ActionTarget t = this.target;
        switch (index) {
            case 0:
                ResultKt.throwOnFailure(result);
                t.activate();
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                t.deactivate();
                break;
            case 2:
                ResultKt.throwOnFailure(result);
                t.deactivate();
                break;
            case 3:
                ResultKt.throwOnFailure(result);
                t.activate();
                break;
            case 4:
                ResultKt.throwOnFailure(result);
                t.deactivate();
                break;
            case 5:
                ResultKt.throwOnFailure(result);
                t.deactivate();
                break;
            case 6:
                ResultKt.throwOnFailure(result);
                t.activate();
                break;
            default:
                ResultKt.throwOnFailure(result);
                t.deactivate();
                break;
        }
        return unit;
    }
}

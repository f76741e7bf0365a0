/*
 * A composable lambda that forwards its six captured values to owner.render, using the composer
 * taken from the first argument. The second argument is ignored.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ForwardingContentLambda implements Function2 {


    public final FoldState owner;

    public final Scope state;

    public final UiModifier modifier;

    public final Callback callback;

    public final boolean enabled;

    public final long duration;

    /**
     * The trailing int is ignored, and j2 is stored as duration.
     */
    public ForwardingContentLambda(FoldState foldState, Scope model, UiModifier modifier, Callback callback, boolean enabled, long j2, int unused) {
        this.owner = foldState;
        this.state = model;
        this.modifier = modifier;
        this.callback = callback;
        this.enabled = enabled;
        this.duration = j2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UiComposer composer = (UiComposer) obj;
        int i1 = 196609;
        // A fixed mask of 196609 goes through ChangedFlags.update instead of any incoming mask.
        this.owner.render(this.state, this.modifier, this.callback, this.enabled, this.duration, composer, ChangedFlags.update(i1));
        return Unit.INSTANCE;
    }

}

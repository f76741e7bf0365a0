/*
 * Semantics node that hands each SemanticsConfig it must fill to the callback given at
 * construction, which does the filling.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class CallbackNode extends NodeBase implements SemanticsNode {

    public final Function1 callback;

    public CallbackNode(Function1 callbackLambda) {
        this.callback = callbackLambda;
    }

    @Override
    public final void applySemantics(SemanticsConfig config) {
        callback.invoke(config);
    }
}

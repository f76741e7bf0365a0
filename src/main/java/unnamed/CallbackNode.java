package unnamed;

public final class CallbackNode extends NodeBase implements SemanticsNode {

    public final PredicateFunction callback;

    public CallbackNode(PredicateFunction callbackLambda) {
        this.callback = callbackLambda;
    }

    @Override
    public final void applySemantics(SemanticsConfig config) {
        callback.invoke(config);
    }
}

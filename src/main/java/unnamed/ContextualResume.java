/*
 * Continuation wrapper that pairs a delegate frame with its own ExecutionContext. Resuming and
 * caller-frame lookup go to the delegate, while getContext reports the stored context rather than
 * anything from the delegate.
 */
package unnamed;

public final class ContextualResume implements ResumeTarget, CallerFrame {
    public final ResumableFrame delegate;
    public final ExecutionContext context;

    public ContextualResume(ResumableFrame delegate, ExecutionContext context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public final CallerFrame getCallerFrame() {
        return this.delegate;
    }

    @Override
    public final ExecutionContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }
}

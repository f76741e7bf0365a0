// Stand-in for kotlin's CoroutineStackFrame under its renamed form. Java, so that the Java frames
// implementing it (ContextualResume) get the stack-trace element as a default method.
package unnamed;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public interface CallerFrame extends CoroutineStackFrame {
    @Override
    CallerFrame getCallerFrame();

    @Override
    default StackTraceElement getStackTraceElement() {
        return null;
    }
}

/*
 * Wraps one ScreenState so it can serve as a StateHolder.
 */
package unnamed;

public final class StateWrapper implements StateHolder {
    public final ScreenState state;

    public StateWrapper(ScreenState state) {
        this.state = state;
    }
}

/*
 * Holds two observable flags and animation timing fields. expandedFlag always mirrors the last
 * argument to setVisible. The flag read by isVisible goes true only on an expanded-to-collapsed
 * change and false whenever setVisible(true) is called.
 */
package unnamed;

public final class VisibilityState {
    public final ObservableValue expandedFlag;
    public final ObservableValue visibleFlag;
    public final ItemAnimator pendingState = new ItemAnimator(1);
    public final long startTimeNanos = TimeSource.now();
    public long velocity = FloatUtils.DEFAULT_VALUE;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public long lastFrameTime = FrameTimes.INITIAL;
    public long elapsedTime = 0L;
    public ScrollHandle scrollState;

    public VisibilityState() {
        Boolean bool = Boolean.FALSE;
        expandedFlag = StateFactory.create(bool);
        visibleFlag = StateFactory.create(bool);
    }

    /**
     * Turning from expanded to collapsed raises the visible flag; expanding clears it.
     */
    public final void setVisible(boolean visible) {
        // The old expanded value must be read before it is overwritten. Trace: expanded and
        // setVisible(false) sets visible to true; a second setVisible(false) hits neither branch,
        // so visible stays true; setVisible(true) clears it.
        boolean expanded = (Boolean) expandedFlag.getValue();
        ObservableValue visibleMutableState = visibleFlag;
        if (expanded && !visible) {
            visibleMutableState.setValue(Boolean.TRUE);
        } else if (visible) {
            visibleMutableState.setValue(Boolean.FALSE);
        }
        expandedFlag.setValue(visible);
    }

    public final boolean isVisible() {
        return (Boolean) visibleFlag.getValue();
    }

    public final boolean isExpanded() {
        return (Boolean) expandedFlag.getValue();
    }
}

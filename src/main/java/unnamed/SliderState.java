/*
 * Slider model keeping its value in an observable FloatState within a ValueRange. getFraction maps
 * the value to 0..1, and setValue clamps and snaps before storing. dragBy adds pixel deltas to
 * dragPosition, maps that position across the usable track span back into the range, and passes
 * the result to onValueChange or setValue. Track and thumb sizes start at 0; while they stay 0 the
 * span is 0, so every drag maps to range.start.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class SliderState {

    public final ValueRange range;
    public final FloatState valueState;
    public final boolean clampToRange;
    public final float[] steps;
    public final IntState horizontalTrackSize;
    public final IntState verticalTrackSize;
    public final IntState horizontalThumbSize;
    public final IntState verticalThumbSize;
    public final LayoutOrientation orientation;
    public final ObservableValue dragState;
    public final IndexedCallback dragListener;
    public final FloatState dragPosition;
    public final FloatState dragRemainder;
    public final SliderDragHandler gestureHandler;
    public final InteractionTracker semantics;

    /**
     * The value is clamped into the range before normalising, and an empty range (start equals
     * end) gives 0 instead of dividing by zero. For range 10..20, value 12.5 gives 0.25 and value
     * 25 gives 1.0.
     */
    public final float getFraction() {
        float start = this.range.start;
        float end = this.range.end;
        float fCoerceIn = ViewUtils.coerceIn(this.valueState.getFloatValue(), start, end);
        return ViewUtils.coerceIn(end - start == 0.0f ? 0.0f : (fCoerceIn - start) / (end - start), 0.0f, 1.0f);
    }

    public final void setValue(float value) {
        if (clampToRange) {
            float start = this.range.start;
            float end = this.range.end;
            // The only constructor sets clampToRange to true and steps to an empty array. This
            // path therefore clamps into the range and calls snapToStep with no steps.
            value = SliderUtils.snapToStep(ViewUtils.coerceIn(value, start, end), this.steps, start, end);
        }
        this.valueState.setFloatValue(value);
    }

    public Function1 onValueChange;
    public boolean isDragging;

    public SliderState(float value, ValueRange range) {
        this.range = range;
        this.valueState = new FloatState(value);
        this.clampToRange = true;
        this.steps = new float[0];

        IntState horizontalTrackSize = new IntState(0);
        this.horizontalTrackSize = horizontalTrackSize;
        IntState verticalTrackSize = new IntState(0);
        this.verticalTrackSize = verticalTrackSize;

        IntState horizontalThumbSize = new IntState(0);
        this.horizontalThumbSize = horizontalThumbSize;
        IntState verticalThumbSize = new IntState(0);
        this.verticalThumbSize = verticalThumbSize;

        LayoutOrientation orientation = LayoutOrientation.Horizontal;
        this.orientation = orientation;

        ObservableValue dragState = StateFactory.create(Boolean.FALSE);
        this.dragState = dragState;
        IndexedCallback dragListener = new IndexedCallback(this, 22);
        this.dragListener = dragListener;

        float start = range.start;
        float end = range.end;
        // The initial fraction is computed like getFraction, but lerp between 0 and 0 makes
        // dragPosition start at 0 whatever the value.
        float trackFraction = end - start;
        float dragFraction = value;
        float fraction = trackFraction == 0.0f ? 0.0f : (dragFraction - start) / trackFraction;
        float clampedFraction = ViewUtils.coerceIn(fraction, 0.0f, 1.0f);
        float dragReference = MathUtils.lerp(0.0f, 0.0f, clampedFraction);
        FloatState dragPosition = new FloatState(dragReference);
        this.dragPosition = dragPosition;
        FloatState dragRemainder = new FloatState(0.0f);
        this.dragRemainder = dragRemainder;
        SliderDragHandler gestureHandler = new SliderDragHandler(this);
        this.gestureHandler = gestureHandler;
        InteractionTracker semantics = new InteractionTracker();
        this.semantics = semantics;
    }

    public final void dragBy(float pixels) {
        float availableBias;
        float availableMax;
        // The usable span runs from half the thumb size up to the track size minus half the thumb
        // size, floored at 0. For a 300 track and 20 thumb, that is 10 to 290, a span of 280.
        if (orientation == LayoutOrientation.Vertical) {
            float trackSize = verticalTrackSize.getIntValue();
            IntState intState = verticalThumbSize;
            float thumbSize = intState.getIntValue() / 2.0f;
            availableBias = Math.max(trackSize - thumbSize, 0.0f);
            float thumbSize2 = intState.getIntValue() / 2.0f;
            availableMax = Math.min(thumbSize2, availableBias);
        } else {
            float trackSize2 = horizontalTrackSize.getIntValue();
            IntState intState2 = horizontalThumbSize;
            float thumbSize3 = intState2.getIntValue() / 2.0f;
            availableBias = Math.max(trackSize2 - thumbSize3, 0.0f);
            float thumbSize4 = intState2.getIntValue() / 2.0f;
            availableMax = Math.min(thumbSize4, availableBias);
        }
        // Any stored remainder is folded in once and then cleared. dragPosition keeps the raw sum
        // even past the track ends.
        float dragPos = dragPosition.getFloatValue() + pixels;
        float remainder = dragRemainder.getFloatValue();
        float adjustedPos = dragPos + remainder;
        dragPosition.setFloatValue(adjustedPos);
        dragRemainder.setFloatValue(0.0f);
        float boundedPos = dragPosition.getFloatValue();
        float boundedValue = SliderUtils.snapToStep(boundedPos, steps, availableMax, availableBias);
        float startValue = range.start;
        float endValue = range.end;
        float dragSpan = availableBias - availableMax;
        // With a 280 span starting at 10, a snapped position of 150 gives (150 − 10) / 280 = 0.5;
        // for range 0..100 the new value is 50. The fraction is clamped to 0..1 before lerp.
        float dragFraction = dragSpan == 0.0f ? 0.0f : (boundedValue - availableMax) / dragSpan;
        float normalizedValue = ViewUtils.coerceIn(dragFraction, 0.0f, 1.0f);
        float newValue = MathUtils.lerp(startValue, endValue, normalizedValue);
        float currentValue = valueState.getFloatValue();
        // When the mapped value equals the current one, nothing is reported, so the callback does
        // not fire for movement that changes nothing.
        if (newValue == currentValue) {
            return;
        }
        // When onValueChange is set it replaces setValue entirely, so valueState changes only if
        // the callback stores the value itself.
        Function1 callback = onValueChange;
        if (callback != null) {
            callback.invoke(newValue);
        } else {
            setValue(newValue);
        }
    }
}

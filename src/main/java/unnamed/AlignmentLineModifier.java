/*
 * Measures its child and, when a positive minimum touch size is set, grows the reported width and
 * height to at least that size. It also publishes alignment-line offsets that centre the child in
 * the larger box. The minimum comes from a composition local read through LocalReader, and the
 * node must be attached for the enlargement to apply.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.MapsKt;

public final class AlignmentLineModifier extends ModifierNodeBase implements MeasuringNode, LocalsReaderNode {

    public LinkedHashMap alignmentLines;

    @Override
    public final LayoutResult measure(MeasureContext scope, ChildMeasurable measurable, long constraints) {
        // A negative minimum is clamped to zero. NaN is kept here, and later it turns enlargement
        // off and makes minPx 0.
        float minSize = ((DpValue) LocalReader.currentValueOf(this, TouchDefaults.minimumSize)).value;
        if (minSize < 0.0F) {
            minSize = 0.0F;
        }
        PlaceableItem placeable = measurable.measure(constraints);
        boolean attached = this.attached;
        int zero = 0;
        int enlarge;
        // Enlarging needs all three conditions: the node is attached, the size is not NaN, and the
        // size is above zero. Otherwise the child's own size is reported unchanged.
        if (attached && !Float.isNaN(minSize) && DpValue.compare(minSize, 0.0F) > 0) {
            enlarge = 1;
        } else {
            enlarge = 0;
        }
        int minPx;
        if (!Float.isNaN(minSize)) {
            minPx = scope.roundToPx(minSize);
        } else {
            minPx = 0;
        }
        int width = placeable.width;
        if (enlarge != 0) {
            width = Math.max(width, minPx);
        }
        int height = placeable.height;
        if (enlarge != 0) {
            height = Math.max(height, minPx);
        }
        if (enlarge != 0) {
            // The map is created once with room for two lines and is then refilled on every
            // enlarged measure.
            LinkedHashMap linkedHashMap = this.alignmentLines;
            if (linkedHashMap == null) {
                linkedHashMap = new LinkedHashMap<>(2);
                this.alignmentLines = linkedHashMap;
            }
            // Offsets that center the original content inside the enlarged bounds
            WidthAlignmentLine widthLine = TouchDefaults.widthLine;
            // Example: minPx 48 and child width 30 give round(18 / 2) = 9. A child wider than
            // minPx gives a negative offset, which is clamped to 0.
            int round = Math.round((minPx - placeable.width) / 2.0F);
            linkedHashMap.put(widthLine, round < 0 ? 0 : round);
            HeightAlignmentLine heightLine = TouchDefaults.heightLine;
            int round1 = Math.round((minPx - placeable.height) / 2.0F);
            linkedHashMap.put(heightLine, round1 >= 0 ? round1 : zero);
        }
        // A result that is not enlarged reports an empty map, not the map left over from an
        // earlier pass.
        Map lines = enlarge != 0 ? this.alignmentLines : null;
        return scope.layout(width, height, lines == null ? MapsKt.emptyMap() : lines, new PlaceAction(width, height, placeable));
    }
}

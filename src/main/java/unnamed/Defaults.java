/*
 * Holds two Marker constants, built in the static block and differing only in their last argument.
 * It also holds a helper that zeroes the NaN coordinates of a packed offset.
 */
package unnamed;

public abstract class Defaults {

    public static final Marker sentinelStart;

    public static final Marker sentinelEnd;

    // Replaces NaN components with zero
    public static final long sanitizeOffset(long offset) {
        float rawX = Points.x(offset);
        if (Float.isNaN(rawX)) {
            rawX = 0f;
        }
        float rawY = Points.y(offset);
        if (Float.isNaN(rawY)) {
            rawY = 0f;
        }
        // Example: x NaN and y 5 repack as (0, 5). Infinite values are kept as they are.
        return PointMath.pack(rawX, rawY);
    }

    static {
        sentinelStart = new Marker(3, null, 0);
        sentinelEnd = new Marker(3, null, 1);
    }

}

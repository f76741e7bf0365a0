/*
 * Packs a width and height in dp into one long as two float bit patterns, with the width in the
 * low 32 bits and the height in the high 32 bits, and formats the pair as "width x height".
 */
package unnamed;

public final class DpSize {
    public final long packedValue;

    public DpSize(long packedValue) {
        this.packedValue = packedValue;
    }

    public static final float getWidth(long j) {
        return Float.intBitsToFloat((int) (j & 4294967295L));
    }

    public static final float getHeight(long j) {
        return Float.intBitsToFloat((int) (j >> 32));
    }

    public static String format(long j) {
        // Both halves holding NaN mark an unspecified size.
        if (j != 9205357640488583168L) {
            return MessageFormatter.join(DpFormatter.format(getWidth(j)), " x ", DpFormatter.format(getHeight(j)));
        }
        return "DpSize.Unspecified";
    }

    /**
     * Equality compares the raw long, so two sizes are equal only when both float bit patterns
     * match exactly; hashCode uses the same long, so equal sizes hash alike.
     */
    public final boolean equals(Object obj) {
        return (obj instanceof DpSize) && this.packedValue == ((DpSize) obj).packedValue;
    }

    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    public final String toString() {
        return format(this.packedValue);
    }
}

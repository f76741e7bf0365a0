/*
 * Builds shared-flow buffers from a flag mask and an overflow strategy, and writes values into
 * power-of-two ring arrays.
 */
package unnamed;

import kotlinx.coroutines.channels.BufferOverflow;

public abstract class FlowBuffers {
    public static final Symbol NO_VALUE_MARKER = new Symbol("NO_VALUE", 3);

    // Each set bit of flags leaves the matching parameter at its default.
    public static SharedBuffer createBuffer(int flags, BufferOverflow bufferOverflow) {
        int extraCapacity = 0;
        int replay;
        if ((flags & 1) != 0) {
            replay = 0;
        } else {
            replay = 1;
        }
        if ((flags & 2) == 0) {
            extraCapacity = 16;
        }
        BufferOverflow suspend = BufferOverflow.SUSPEND;
        if ((flags & 4) != 0) {
            bufferOverflow = suspend;
        }
        // A buffer with zero replay and zero extra capacity is rejected unless overflow is
        // SUSPEND. For example, flags 3 with DROP_OLDEST is refused.
        if (replay <= 0 && extraCapacity <= 0 && bufferOverflow != suspend) {
            Preconditions.illegalArgument(bufferOverflow, "replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy ");
            return null;
        }
        // Example: flags 0 gives replay 1 plus extra 16, for a capacity of 17.
        int capacity = extraCapacity + replay;
        if (capacity < 0) {
            capacity = Integer.MAX_VALUE;
        }
        return new SharedBuffer(replay, capacity, bufferOverflow);
    }

    public static final void writeSlot(Object[] buffer, long index, Object value) {
        // The mask only wraps correctly when the array length is a power of two. For example,
        // length 8 and index 10 write to slot 2.
        buffer[((int) index) & (buffer.length - 1)] = value;
    }
}

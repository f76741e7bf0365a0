/*
 * Stateless SlotMarker exposed through one shared instance, EMPTY.
 */
package unnamed;

public final class EmptyMarker implements SlotMarker {
    public static final EmptyMarker EMPTY = new EmptyMarker();
}

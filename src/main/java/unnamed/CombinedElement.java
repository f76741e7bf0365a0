/*
 * Joins two modifier elements into one node of a chain, with first always visited before second.
 * all and any short-circuit after first, foldIn threads the accumulator through first and then
 * second, and equals, hashCode and toString are all built from the two halves.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CombinedElement implements ModifierElement {
    public final ModifierElement first;
    public final ModifierElement second;

    public CombinedElement(ModifierElement first, ModifierElement second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean all(Function1 predicate) {
        return (first.all(predicate) && second.all(predicate));
    }

    @Override
    public final boolean any(Function1 predicate) {
        return (first.any(predicate) || second.any(predicate));
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof CombinedElement) {
            CombinedElement other = (CombinedElement)o;
            ModifierElement otherFirst = other.first;
            return (first.equals(otherFirst) && Intrinsics.areEqual(second, other.second));
        }
        return false;
    }

    @Override
    public final Object foldIn(Object initial, Function2 operation) {
        Object folded = first.foldIn(initial, operation);
        return second.foldIn(folded, operation);
    }

    @Override
    public final int hashCode() {
        int hashCode = first.hashCode();
        // Combines the halves as second * 31 + first, so swapping them usually changes the hash;
        // for example first 1 and second 2 give 63, while the reverse gives 33.
        return second.hashCode() * 31 + hashCode;
    }

    @Override
    public final String toString() {
        // The fold starts from an empty string and lets ToStringStep add each visited element in
        // order; the brackets are added only around the whole result.
        return "[" + (String)foldIn("", new ToStringStep(18, (byte)0)) + "]";
    }
}

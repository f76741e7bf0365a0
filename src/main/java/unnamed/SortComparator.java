/*
 * A comparator that picks one of seven orderings by the order field, each casting both arguments
 * to its own type.
 */
package unnamed;

import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

public final class SortComparator implements Comparator {

    public final int order;

    public SortComparator(int i) {
        this.order = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.order) {
            case 0: {
                RankedItem rankedItem = (RankedItem) obj;
                // The arguments are swapped, so higher rank sorts first.
                return Intrinsics.compare(((RankedItem) obj2).rank, rankedItem.rank);
            }
            case 1: {
                byte[] other = (byte[]) obj;
                byte[] my = (byte[]) obj2;
                // Shorter arrays sort first. Arrays of equal length compare byte by byte as signed
                // values, so {1, -1} sorts before {1, 2} because -1 - 2 is negative.
                if (other.length != my.length) {
                    return other.length - my.length;
                }
                int i = 0;
                while (i < other.length) {
                    byte left = other[i];
                    byte right = my[i];
                    if (left != right) {
                        return left - right;
                    }
                    i++;
                }
                return 0;
            }
            case 2: {
                IndexedEntry other = (IndexedEntry) obj;
                IndexedEntry my = (IndexedEntry) obj2;
                return Intrinsics.compare(other.index, my.index);
            }
            case 3: {
                Span other = (Span) obj;
                Span my = (Span) obj2;
                // Shorter spans sort first, with length taken as end - start; a span from 2 to 5
                // (length 3) comes before one from 0 to 10 (length 10).
                return ((other.end - other.start) - (my.end - my.start));
            }
            case 4: {
                UiNode other = (UiNode) obj;
                UiNode my = (UiNode) obj2;
                float f1 = other.layoutState.measureDelegate.zIndex;
                float f2 = my.layoutState.measureDelegate.zIndex;
                // Lower zIndex sorts first, and equal zIndex falls back to place order.
                if (f1 == f2) {
                    return Intrinsics.compare(other.placeOrder(), my.placeOrder());
                }
                return Float.compare(f1, f2);
            }
            case 5: {
                KeyedItem other = (KeyedItem) obj;
                KeyedItem my = (KeyedItem) obj2;
                return Intrinsics.compare(other.key, my.key);
            }
            default:
                // Any other order value delegates to Comparators.fallback and uses its numeric
                // result.
                return ((Number) Comparators.fallback.invoke(obj, obj2))
                        .intValue();
        }
    }
}

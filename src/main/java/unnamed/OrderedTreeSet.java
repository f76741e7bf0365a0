/*
 * A TreeSet whose only addition is a constructor taking the comparator. Elements that the
 * comparator rates equal count as one element.
 */
package unnamed;

import java.util.Comparator;
import java.util.TreeSet;

public final class OrderedTreeSet extends TreeSet {

    public OrderedTreeSet(Comparator comparator) {
        super(comparator);
    }

}

/*
 * Base for lists whose change operations return a list instead of altering this one. The read
 * methods shown here are built on indexOf and listIterator(int), and subclasses supply the builder
 * and the change operations.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import kotlin.jvm.functions.Function1;

public abstract class ImmutableList extends ListBase {

    public ImmutableList() {
        super(0);
    }

    @Override
    public final boolean contains(Object obj) {
        // Relies on indexOf returning -1 for an element that is absent.
        return indexOf(obj) != -1;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        Iterable iterable = (Iterable) collection;
        // An empty argument is contained in any list, even an empty one; otherwise every element
        // has to be found.
        if (iterable instanceof Collection && ((Collection) iterable).isEmpty()) {
            return true;
        }
        for (Object obj : iterable) {
            if (!contains(obj)) {
                return false;
            }
        }
        return true;
    }

    public abstract ImmutableList plus(Object obj);

    public ImmutableList plusAll(Collection collection) {
        // Whether the result keeps this list's elements depends on what the subclass's newBuilder
        // starts with.
        ListBuilder builder = newBuilder();
        builder.addAll(collection);
        return builder.build();
    }

    public abstract ListBuilder newBuilder();

    public abstract ImmutableList removeAt(int i);

    public abstract ImmutableList replaceAt(int i, Object obj);

    public abstract ImmutableList filter(Function1 predicate);

    public abstract ImmutableList insert(int i, Object obj);

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final List subList(int i, int i2) {
        // Wraps this list together with the bounds i and i2.
        return new SubList(this, i, i2);
    }
}

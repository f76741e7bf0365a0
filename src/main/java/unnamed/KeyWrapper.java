/*
 * Wraps a KeyedCallback so that equality and hashing follow the wrapped key. It equals any object
 * that is both a ComparableMarker and a KeyProvider whose key equals this one.
 */
package unnamed;

public final class KeyWrapper implements ComparableMarker, KeyProvider {
    public final KeyedCallback key;

    public KeyWrapper(KeyedCallback key) {
        this.key = key;
    }

    @Override
    public final KeyHolder getKey() {
        return this.key;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof ComparableMarker) && (obj instanceof KeyProvider)) {
            return this.key.equals(((KeyProvider) obj).getKey());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }
}

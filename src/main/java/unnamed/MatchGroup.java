/*
 * Immutable pair of a matched string and its index range, compared and hashed on both fields. The
 * hash is 31 × the value's hash plus the range's hash. hashCode needs both fields non-null, and
 * equals needs this instance's fields non-null.
 */
package unnamed;

public final class MatchGroup {
    public final String value;
    public final IntRange range;

    public MatchGroup(String value, IntRange range) {
        this.value = value;
        this.range = range;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof MatchGroup)) {
                return false;
            }
            MatchGroup other = (MatchGroup) obj;
            if (!this.value.equals(other.value) || !this.range.equals(other.range)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.range.hashCode() + (this.value.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "MatchGroup(value=" + this.value + ", range=" + this.range + ")";
    }
}

/*
 * A value type whose only field is always InheritPolicy.Inherit, so every instance equals every
 * other one, and hashCode receives the same inputs for every instance: that mode mixed with
 * constant flags.
 */
package unnamed;

public final class InheritMode {
    public final InheritPolicy mode = InheritPolicy.Inherit;

    public int hashCode() {
        int hash = HashUtils.combine(Boolean.hashCode(true) * 31, 31, true);
        int hash2 = HashUtils.combine((this.mode.hashCode() + hash) * 31, 31, true);
        return ((Boolean.hashCode(true) + hash2) * 31 + 2) * 31;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InheritMode)) {
            return false;
        }
        return this.mode == ((InheritMode) obj).mode;
    }
}

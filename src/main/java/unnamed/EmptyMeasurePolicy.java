/*
 * A factory that ignores its input and returns a new ConstantSpec(7) on every create call. Every
 * instance equals every other and hashes to 0, so any instance can stand in for another as a key.
 */
package unnamed;

public final class EmptyMeasurePolicy implements SpecFactory {

    @Override
    public final SpecResult create(SpecInput input) {
        return new ConstantSpec(7);

    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof EmptyMeasurePolicy ? 1 : 0) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return 0;
    }
}

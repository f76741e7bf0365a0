/*
 * Window-inset kind identified by a bit id, keeping its current insets and visibility in
 * observable state. update copies values from a snapshot when the type mask is 0 or shares a bit
 * with the id. The four side getters read that stored state and ignore density and direction.
 * Equality and hash use only the id, so two specs with different names but the same id are equal.
 */
package unnamed;

public final class InsetsSpec implements InsetsProvider {

    public final int id;
    public final String name;
    public final ObservableValue insetsState;
    public final ObservableValue visibleState;

    public InsetsSpec(int id, String name) {
        this.id = id;
        this.name = name;
        // Before the first matching update, insets read as InsetValues.NONE and the visible flag
        // is true.
        this.insetsState = StateFactory.create(InsetValues.NONE);
        this.visibleState = StateFactory.create(Boolean.TRUE);
    }

    @Override
    public final int getBottom(ScreenDensity density) {
        return getInsets().bottom;
    }

    @Override
    public final int getTop(ScreenDensity density) {
        return getInsets().top;
    }

    @Override
    public final int getRight(ScreenDensity density, Direction direction) {
        return getInsets().right;
    }

    @Override
    public final int getLeft(ScreenDensity density, Direction direction) {
        return getInsets().left;
    }

    public final InsetValues getInsets() {
        return (InsetValues) this.insetsState.getValue();
    }

    public final void setVisibleFlag(boolean visible) {
        this.visibleState.setValue(visible);
    }

    /**
     * Applies the snapshot when {@code type} is 0 or includes this spec's id.
     */
    public final void update(InsetsSnapshot snapshot, int type) {
        // Example: id 8 with type 12 matches because 12 & 8 = 8; with type 4 it does not, and the
        // stored state stays as it was. Type 0 always matches.
        if (type == 0 || (type & this.id) != 0) {
            InsetValues insets = snapshot.impl.insetsOf(this.id);
            this.insetsState.setValue(insets);
            // Both values are looked up in the snapshot by this spec's id; the insets are written
            // before the visible flag.
            setVisibleFlag(snapshot.impl.isVisibleFor(this.id));
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof InsetsSpec) && this.id == ((InsetsSpec) obj).id;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }

    @Override
    public final String toString() {
        // Reads the current state, giving text of the form name(left, top, right, bottom).
        int left = getInsets().left;
        int top = getInsets().top;
        int right = getInsets().right;
        int bottom = getInsets().bottom;
        StringBuilder sb = new StringBuilder(this.name);
        sb.append("(");
        sb.append(left);
        sb.append(", ");
        sb.append(top);
        sb.append(", ");
        sb.append(right);
        sb.append(", ");
        sb.append(bottom);
        sb.append(")");
        return sb.toString();
    }
}

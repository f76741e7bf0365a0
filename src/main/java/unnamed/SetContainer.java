/*
 * Holder that exposes one Set through the SetHolder interface.
 */
package unnamed;

import java.util.Set;

public final class SetContainer implements SetHolder {
    public final Set items;

    public SetContainer(Set items) {
        this.items = items;
    }
}

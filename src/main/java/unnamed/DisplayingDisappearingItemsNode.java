/*
 * Draw node bound to an ItemAnimator. Attaching stores the node on the animator, and detaching
 * resets the animator and then clears that link. Drawing reaches the children when the animator's
 * disappearing list is empty. Equality, hash and toString depend only on the animator.
 */
package unnamed;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class DisplayingDisappearingItemsNode extends BaseNode implements DrawNode {
    public ItemAnimator animator;

    @Override
    public final void onAttach() {
        // Requires animator to be assigned before attach; with a null animator this line throws
        // NullPointerException.
        animator.attachedNode = this;
    }

    @Override
    public final void onDetach() {
        ItemAnimator animator = this.animator;
        animator.reset();
        animator.attachedNode = null;
    }

    @Override
    public final void drawContent(ContentDrawer drawer) {
        ArrayList items = (ArrayList) animator.disappearingItems;
        if (items.size() > 0) {
            MessageFormatter.inspect(items.get(0));
            throw null;
        }
        drawer.drawChildren();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DisplayingDisappearingItemsNode)) {
            return false;
        }
        DisplayingDisappearingItemsNode other = (DisplayingDisappearingItemsNode) obj;
        if (!Intrinsics.areEqual(animator, other.animator)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return animator.hashCode();
    }

    @Override
    public final String toString() {
        return "DisplayingDisappearingItemsNode(animator=" + animator + ")";
    }
}

/*
 * Runs one of three layout jobs for a single MeasureDelegate, chosen by switchIndex. Index 0
 * measures the outer coordinator with the delegate's stored constraints. Index 1 places the node's
 * children and records which ones moved or were dropped. Any other index places the node itself at
 * its last position and z-index. Each job reads the delegate and its layoutState as they stand
 * when invoke runs.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class LayoutRunnable implements Function0 {

    public final int switchIndex;

    public final MeasureDelegate node;

    public LayoutRunnable(MeasureDelegate delegate, int i) {
        this.switchIndex = i;
        this.node = delegate;
    }

    @Override
    public final Object invoke() {
        int switchIndex = this.switchIndex;
        // Created lazily in branch 1, and only when some child had its placedUnderFrame flag set
        // before placement.
        NodeSet placedUnderFrame = null;
        Unit unit = Unit.INSTANCE;
        MeasureDelegate delegate = this.node;
        switch (switchIndex) {
            case 0: {
                delegate.layoutState.outerCoordinator().measure(delegate.constraints);
                return unit;
            }
            case 1: {
                NodeLayoutState layoutState = delegate.layoutState;
                // This counter is shared with the final loop of this branch; the earlier loops use
                // their own index.
                int i = 0;
                layoutState.pendingCount = 0;
                UiNode owner = layoutState.node;
                // Reset the place order of every child before placing them again
                ItemVector children = owner.children();
                Object[] content = children.content;
                int size = children.size;
                for (int index = 0; index < size; index++) {
                    MeasureDelegate child = ((UiNode) content[index]).layoutState.measureDelegate;
                    // previousPlaceOrder keeps last pass's order. A child whose place order is
                    // still MAX_VALUE after placement is treated below as not placed.
                    child.previousPlaceOrder = child.placeOrder;
                    child.placeOrder = Integer.MAX_VALUE;
                    child.placedByParent = false;
                    // Only InLayoutBlock usage is cleared; other usage kinds carry over to the new
                    // pass.
                    if (child.measuredByParent == UsageKind.InLayoutBlock) {
                        child.measuredByParent = UsageKind.NotUsed;
                    }
                }
                ItemVector children2 = owner.children();
                Object[] content2 = children2.content;
                int size2 = children2.size;
                for (int index = 0; index < size2; index++) {
                    ((UiNode) content2[index]).layoutState.measureDelegate.alignmentState.usedDuringParentLayout = false;
                }
                VectorList nodes = (VectorList) owner.childList();
                int count = ((ItemVector) nodes.vector).size;
                for (int index = 0; index < count; index++) {
                    UiNode child = (UiNode) nodes.get(index);
                    // Each child's own placedUnderFrame flag is saved in the set. The flag is then
                    // replaced by the delegate's inner coordinator flag for the duration of
                    // placeChildren.
                    if (child.nodeChain.inner.placedUnderFrame) {
                        if (placedUnderFrame == null) {
                            placedUnderFrame = new NodeSet();
                        }
                        placedUnderFrame.add(child);
                    }
                    child.nodeChain.inner.placedUnderFrame = delegate.innerCoordinator().placedUnderFrame;
                }
                delegate.innerCoordinator().measureResult().placeChildren();
                VectorList nodes2 = (VectorList) owner.childList();
                int count2 = ((ItemVector) nodes2.vector).size;
                for (int index = 0; index < count2; index++) {
                    UiNode child = (UiNode) nodes2.get(index);
                    boolean wasPlaced;
                    // After placement each child gets back its saved flag: true if it was in the
                    // set, and false otherwise, including when no set was created.
                    if (placedUnderFrame != null) {
                        boolean contained = placedUnderFrame.contains(child);
                        wasPlaced = true;
                        if (!contained) {
                            wasPlaced = false;
                        }
                    } else {
                        wasPlaced = false;
                    }
                    child.nodeChain.inner.placedUnderFrame = wasPlaced;
                }
                ItemVector children3 = owner.children();
                Object[] content3 = children3.content;
                int size3 = children3.size;
                for (int index = 0; index < size3; index++) {
                    UiNode child = (UiNode) content3[index];
                    NodeLayoutState childState = child.layoutState;
                    // Example: a child placed second last pass (previous 1) but not placed now
                    // (MAX_VALUE) counts as changed. The owner is told of the order change, its
                    // layer is invalidated, and the child is marked unplaced, along with its
                    // lookahead pass when lookahead applies.
                    if (childState.measureDelegate.previousPlaceOrder != child.placeOrder()) {
                        owner.onChildOrderChanged();
                        owner.invalidateLayer();
                        if (child.placeOrder() == Integer.MAX_VALUE) {
                            if (childState.lookaheadActive || LayoutHelpers.needsLookahead(child)) {
                                LookaheadPass lookahead = childState.lookaheadDelegate;
                                lookahead.setPlaced(false);
                            }
                            childState.measureDelegate.markUnplaced();
                        }
                    }
                }
                ItemVector children4 = owner.children();
                Object[] content4 = children4.content;
                int size4 = children4.size;
                // This loop runs last so that previousUsedDuringParentLayout reflects this pass,
                // after placeChildren may have set usedDuringParentLayout.
                for (; i < size4; i++) {
                    AlignmentState alignmentState = ((UiNode) content4[i]).layoutState.measureDelegate.alignmentState;
                    alignmentState.previousUsedDuringParentLayout = alignmentState.usedDuringParentLayout;
                }
                return unit;
            }
            default: {
                NodeLayoutState layoutState = delegate.layoutState;
                WrappingCoordinator wrapper = layoutState.outerCoordinator().wrappedBy;
                PlacementArea placementScope;
                // A node wrapped by another coordinator places through that coordinator's scope;
                // otherwise the owner's placement scope is used.
                if (wrapper != null) {
                    placementScope = wrapper.placementScope;
                } else {
                    placementScope = ((ComposeHost) NodeOwners.requireOwner(layoutState.node)).getPlacementScope();
                }
                Function1 layerBlock = delegate.layerBlock;
                // The two branches differ only in the layer block given to placeAt: null here and
                // the delegate's block below. In both, the position is lastPosition plus the
                // coordinator's apparent offset.
                if (layerBlock == null) {
                    PlaceableItem coordinator = layoutState.outerCoordinator();
                    long longValue = delegate.lastPosition;
                    float floatValue = delegate.lastZIndex;
                    placementScope.trackPlacement(coordinator);
                    coordinator.placeAt(IntOffsets.plus(longValue, coordinator.apparentOffset), floatValue, null);
                } else {
                    PlaceableItem coordinator = layoutState.outerCoordinator();
                    long longValue = delegate.lastPosition;
                    float floatValue = delegate.lastZIndex;
                    placementScope.trackPlacement(coordinator);
                    coordinator.placeAt(IntOffsets.plus(longValue, coordinator.apparentOffset), floatValue, layerBlock);
                }
                return unit;
            }
        }
    }
}

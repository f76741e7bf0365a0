/*
 * Handles node kind 16 during pointer hit testing by walking modifier node chains and expanding
 * delegating nodes into their kind-16 delegates. hasMatchingNode searches one node and its
 * delegates for a PointerInputNode that intercepts out-of-bounds events. visitLocalDescendants
 * searches the children of a layout node's head node for one that shares with siblings and, if it
 * finds one, records a hit depth. Both walks use the same scheme: a single matching delegate is
 * followed directly, and several are pushed onto a stack that is created only when needed.
 */
package unnamed;

public final class NodeTraversalHandler implements NodeKindHandler {

    @Override
    public final boolean hasMatchingNode(ChainNode node) {
        // Allocated only when a delegating node has two or more kind-16 delegates.
        GrowableArray stack = null;
        while (node != null) {
            // The walk ends with true at the first intercepting PointerInputNode;
            // PointerInputNodes are never expanded into delegates.
            if (node instanceof PointerInputNode) {
                if (((PointerInputNode) node).interceptsOutOfBounds()) {
                    return true;
                }
            } else if ((node.kindMask & 16) != 0 && (node instanceof DelegatingNode)) {
                ChainNode delegate = ((DelegatingNode) node).delegate;
                // Counts delegates whose kindMask has bit 16; delegates without it are skipped,
                // but their child chain is still followed.
                int count = 0;
                while (delegate != null) {
                    if ((delegate.kindMask & 16) != 0) {
                        count++;
                        // With one match, node becomes that delegate. At the second match, the
                        // first match, still held in node, is pushed, then every match from the
                        // second on is pushed too, and node is cleared so that the stack supplies
                        // the next node.
                        if (count == 1) {
                            node = delegate;
                        } else {
                            if (stack == null) {
                                stack = new GrowableArray(new ChainNode[16]);
                            }
                            if (node != null) {
                                stack.add(node);
                                node = null;
                            }
                            stack.add(delegate);
                        }
                    }
                    delegate = delegate.child;
                }
                // a single matching delegate is visited directly instead of going through the stack
                if (count == 1) {
                    continue;
                }
            }
            // Reached for non-matching nodes, for delegating nodes with zero or several matches,
            // and for PointerInputNodes that do not intercept; the walk stops when pop yields
            // null.
            node = TraversalUtils.pop(stack);
        }
        return false;
    }

    @Override
    public final int getNodeKind() {
        // Bit 16 is the kind bit that every mask test in this class checks.
        return 16;
    }

    @Override
    public final boolean isRelevantFor(LayoutNodeKey layoutNodeKey) {
        // Every layout node is accepted.
        return true;
    }

    @Override
    public final void propagateEvent(LayoutNodeKey layoutNodeKey, long position, HitTestRecord hitTestResult, int pointerType, boolean isInLayer) {
        layoutNodeKey.hitTest(position, hitTestResult, pointerType, isInLayer);
    }

    @Override
    public final boolean visitLocalDescendants(HitTestRecord hitTestResult, LayoutNodeKey node) {
        // Starts from the tail coordinator's head node for kind 16, self included; nothing is
        // visited if that node is missing or detached.
        LayoutCoordinator coordinator = node.nodes.tailCoordinator;
        coordinator.getClass();
        ChainNode head = coordinator.headNode(NodeKinds.includesSelf(16));
        if (head != null && head.attached) {
            if (!head.selfNode.attached) {
                ErrorUtils.throwIllegalState("visitLocalDescendants called on an unattached node");
            }
            ChainNode first = head.selfNode;
            // Children are scanned only if childKindMask shows bit 16 somewhere below first.
            if ((first.childKindMask & 16) != 0) {
                for (ChainNode entry = first; entry != null; entry = entry.child) {
                    if ((entry.kindMask & 16) != 0) {
                        ChainNode current = entry;
                        GrowableArray stack = null;
                        // Uses the same delegate expansion as hasMatchingNode, with a fresh stack
                        // for each child entry.
                        while (current != null) {
                            if (current instanceof PointerInputNode) {
                                if (((PointerInputNode) current).sharesWithSiblings()) {
                                    // Marks the last entry currently in hitTestResult as the hit
                                    // depth; for example, with 3 recorded values hitDepth becomes
                                    // 2.
                                    hitTestResult.hitDepth = hitTestResult.values.size - 1;
                                    return true;
                                }
                            } else if ((current.kindMask & 16) != 0 && (current instanceof DelegatingNode)) {
                                ChainNode delegate = ((DelegatingNode) current).delegate;
                                int count = 0;
                                while (delegate != null) {
                                    if ((delegate.kindMask & 16) != 0) {
                                        count++;
                                        if (count == 1) {
                                            current = delegate;
                                        } else {
                                            if (stack == null) {
                                                stack = new GrowableArray(new ChainNode[16]);
                                            }
                                            if (current != null) {
                                                stack.add(current);
                                                current = null;
                                            }
                                            stack.add(delegate);
                                        }
                                    }
                                    delegate = delegate.child;
                                }
                                if (count == 1) {
                                    continue;
                                }
                            }
                            current = TraversalUtils.pop(stack);
                        }
                    }
                }
                // No kind-16 child shares with siblings.
                return false;
            }
        }
        return false;
    }
}
